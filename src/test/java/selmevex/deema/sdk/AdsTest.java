/*
 * End-to-end Robolectric tests of the ad SDK against a local AdServer. Each test registers ads on
 * the server, drives banners, videos and natives built by Ads on a UnityPlayerActivity, then
 * checks the requests the server got, the views added and the DeemaMessage lines logged under the
 * Unity tag. setUp and tearDown start and stop a fresh server for each test through StandIn, which
 * also resets the await counters, so message indexes start at zero in every test. Messages are
 * read in order with await: a second await for the same method returns the second such message,
 * not the first one again.
 */
package selmevex.deema.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selmevex.deema.sdk.StandIn.await;
import static selmevex.deema.sdk.StandIn.chunks;
import static selmevex.deema.sdk.StandIn.find;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import selmevex.deema.sdk.utils.clazz.ErrorString;
import selmevex.deema.sdk.utils.clazz.VideoDownloader;
import selmevex.deema.sdk.utils.listeners.VideoDownloaderAsyncResponse;
import selmevex.deema.sdk.vast.activity.DeemaActivity;
import selmevex.deema.sdk.vast.model.VastModel;
import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Served as the video file's body; the video test compares the cached copy byte for byte
     * against these bytes.
     */
    private static final byte[] MEDIA = "a video file's bytes".getBytes(StandardCharsets.UTF_8);
    private AdServer server;
    private Activity activity;
    private Ads ads;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // setup() drives the activity through create, start and resume, so the SDK gets a running
        // host whose content view the banners can join.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ads = new Ads(activity);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void bannerLoadsAtItsPositionTellsAnErrorToUnityAndItsListenerAndKeepsOneRequestCycle() {
        // Granting fine location and seeding a GPS last-known fix lets the request carry geo_type
        // 1 with lat 35.5 and lon 51.25, which are checked below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(51.25);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        server.deema.addBanner(1, "<a href=\"https://shop.example/\">Sale</a>", 320, 50, "deal-1", 1.5);

        // Timer threads already alive before the banner shows; subtracting them from the next
        // snapshot leaves only the threads the first show started.
        Set<Thread> others = timers();
        Banner banner = ads.createBanner().setActivity(activity).setPlacementId("1").setBannerPosition(BannerPosition.BOTTOM).build();
        banner.show();
        Set<Thread> first = timers();
        first.removeAll(others);
        StringBuffer heard = new StringBuffer();
        // Placement 9 has no ad on the server, so this banner must report the same error text both
        // as a Unity OnErrorBanner message and through its callback.
        ads.createBanner().setActivity(activity).setPlacementId("9").setCallBack(heard::append).build().show();

        assertEquals("no ad of type b for placement 9", await("OnErrorBanner"));
        StandIn.waitFor(() -> heard.toString().equals("no ad of type b for placement 9"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the content view's last child as the banner's FrameLayout, then waits for its
        // single WebView, whose loaded HTML must wrap the registered adm inside body.
        FrameLayout layout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        StandIn.waitFor(() -> layout.getChildCount() == 1);
        String html = shadowOf((WebView) layout.getChildAt(0)).getLastLoadData().data;
        assertTrue(html, html.contains("<body>\n<a href=\"https://shop.example/\">Sale</a></body>"));
        // BannerPosition.BOTTOM is expected to become bottom gravity, centred horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);

        // Requests for both placements 1 and 9 reach the server, so the one for placement 1 is
        // picked out by its placementId parameter before the device fields it carried are checked.
        Map<String, String> request = server.deema.requests().stream()
                .filter(r -> "1".equals(r.get("placementId"))).findFirst().get();
        assertEquals("b", request.get("c"));
        assertEquals(activity.getPackageName(), request.get("bundle"));
        assertEquals(Build.MODEL, request.get("model"));
        // w is the screen width in pixels, sent as a decimal string.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "", request.get("w"));
        assertEquals("1", request.get("geo_type"));
        assertEquals("35.5", request.get("lat"));
        assertEquals("51.25", request.get("lon"));

        // Showing the same banner again must end the timers of the first cycle: the wait passes
        // only once every thread in first has stopped, and fails after StandIn's 20 s limit
        // otherwise.
        banner.show();
        StandIn.waitFor(() -> first.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Collects live threads whose names start with Timer, as java.util.Timer names its threads by
     * default; returning a HashSet lets the caller remove an earlier snapshot from it.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer")).collect(Collectors.toCollection(HashSet::new));
    }

    @Test
    public void videoPlaysTellsCompletionAndSkipAndRefusesASecondShow() throws Exception {
        server.deema.addVideo(2, MEDIA, "video/mp4", 640, 360, "https://shop.example/", true, 5, "deal-2", 2.0);
        Video video = ads.createVideo().setActivity(activity).setPlacementId("2").build();

        // Two shows in a row: the second call is refused with e08_06, and the first still reports
        // OnVideoReady with an empty argument.
        video.show();
        video.show();
        assertEquals(ErrorString.e08_06, await("OnError"));
        assertEquals("", await("OnVideoReady"));
        // The player is a DeemaActivity started from the host; its VideoView must point at
        // DimaCacheVideo.mp4 in cacheDir, whose contents equal MEDIA.
        DeemaActivity player = startedPlayer();
        VideoView view = find(player.getWindow().getDecorView(), VideoView.class);
        ShadowVideoView playback = shadowOf(view);
        assertEquals(new File(activity.getCacheDir(), "DimaCacheVideo.mp4").getPath(), playback.getVideoPath());
        assertArrayEquals(MEDIA, Files.readAllBytes(new File(playback.getVideoPath()).toPath()));
        // Robolectric does not play video, so the prepared, completion and error listeners are
        // invoked by hand; once prepared, the server is expected to count one impression for
        // placement 2.
        playback.getOnPreparedListener().onPrepared(null);
        StandIn.waitFor(() -> server.deema.impressions(2) == 1);
        // A click on the video must open the click-through URL in a new activity and be counted
        // once by the server.
        view.performClick();
        assertEquals(Uri.parse("https://shop.example/"), shadowOf(player).getNextStartedActivity().getData());
        StandIn.waitFor(() -> server.deema.clicks(2) == 1);
        // Completion sends OnCompleteVideo with true and finishes the player.
        playback.getOnCompletionListener().onCompletion(null);
        assertEquals("true", await("OnCompleteVideo"));
        assertTrue(player.isFinishing());

        // The same Video is shown again after the first run completed; await here takes the second
        // OnVideoReady message.
        video.show();
        await("OnVideoReady");
        player = startedPlayer();
        Button skip = find(player.getWindow().getDecorView(), Button.class);
        shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getOnPreparedListener().onPrepared(null);
        // The ad allows skipping after 5 s: after 4 s of idled main-looper time the skip button is
        // still GONE, and after one more second a click on it ends the ad with OnCompleteVideo
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        skip.performClick();
        assertEquals("false", await("OnCompleteVideo"));
    }

    @Test
    public void videoAfterARefusedRequestWithoutAutoPlayWaitsForPlayAndShowFromCacheReplaysTheLastVideo() {
        server.deema.addVideo(3, MEDIA, "video/mp4", 640, 360, "https://shop.example/", true, 7, "deal-3", 2.0);
        // With setAutoPlay(false), show only loads the ad: OnVideoReady arrives but no activity is
        // started until play is called.
        Video video = ads.createVideo().setActivity(activity).setPlacementId("3").setAutoPlay(false).build();

        // A refused request for placement 8 comes first, so the next video must still load after a
        // failure; its error is the first OnError message.
        ads.createVideo().setActivity(activity).setPlacementId("8").build().show();
        assertEquals("no ad of type v for placement 8", await("OnError"));
        video.show();
        assertEquals("", await("OnVideoReady"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        video.play();
        DeemaActivity player = startedPlayer();
        // A playback error from the VideoView (what 1, extra 0) reaches Unity as
        // strERROR_VIDEO_PLAYBACK, the second OnError message.
        shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(ErrorString.strERROR_VIDEO_PLAYBACK, await("OnError"));

        // showFromCache loads the last video again without a new ad; the replayed player's intent
        // carries skip enabled with 7 s as extras.
        video.showFromCache();
        await("OnVideoReady");
        video.play();
        player = startedPlayer();
        assertTrue(player.getIntent().getBooleanExtra("BUNDLE_ISSKIP", false));
        assertEquals(7, player.getIntent().getIntExtra("BUNDLE_SKIP", 0));
        // A back press finishes the player.
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // With rObj.tmp and vObj.tmp removed from the app's files directory, showFromCache must
        // fail with strERROR_VIDEO_PLAYBACK, the third OnError message.
        activity.deleteFile("rObj.tmp");
        activity.deleteFile("vObj.tmp");
        video.showFromCache();
        assertEquals(ErrorString.strERROR_VIDEO_PLAYBACK, await("OnError"));
    }

    @Test
    public void nativeAdIsWrittenToTheCacheWithOrWithoutImageAndAMissingFieldGivesOnErrorNative() throws Exception {
        // Arbitrary bytes served as the image; they must come back unchanged inside the cached
        // model.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.deema.addNative(5, "Title", "Text", image, 120, 80, "https://shop.example/", 0.5);
        // Placement 6 has no link, which is expected to fail with the text No value for link.
        server.deema.addNative(6, "Title", "Text", image, 120, 80, null, 0.5);

        // getObject writes the parsed native ad to a file in cacheDir and sends that file's path
        // in OnNative.
        ads.createNative().setActivity(activity).setPlacementId("5").build().getObject(null);
        File file = new File(await("OnNative"));
        assertEquals(activity.getCacheDir(), file.getParentFile());
        // The file is a run of length-prefixed records: version, links, js tracker, assets, then
        // impression trackers, and nested records are split with chunks again. Title and
        // description records hold id then text; the image record holds id, bytes, then width as a
        // 4-byte int, 120 here.
        List<byte[]> model = chunks(Files.readAllBytes(file.toPath()));
        assertEquals("1.2", new String(model.get(0)));
        List<byte[]> links = chunks(model.get(1));
        assertEquals("https://shop.example/", new String(links.get(0)));
        // The click tracker is the server's own click path for placement 5, built on the base URL
        // that StandIn set.
        assertEquals(server.url() + "deema/click/5", new String(links.get(1)));
        assertTrue(new String(model.get(2)).contains("deema/imp/5"));
        List<byte[]> assets = chunks(model.get(3));
        assertEquals("Title", new String(chunks(assets.get(0)).get(1)));
        assertEquals("Text", new String(chunks(assets.get(1)).get(1)));
        List<byte[]> img = chunks(assets.get(2));
        assertArrayEquals(image, img.get(1));
        assertEquals(120, ByteBuffer.wrap(img.get(2)).getInt());
        assertEquals(server.url() + "deema/imp/5", new String(model.get(4)));

        ads.createNative().setActivity(activity).setPlacementId("6").build().getObject(null);
        assertEquals("No value for link", await("OnErrorNative"));

        // Without an image, the whole image record is empty (length 0) rather than holding an id
        // and zero-length bytes.
        server.deema.addNative(7, "Plain", "Words", null, 0, 0, "https://shop.example/", 0.5);
        ads.createNative().setActivity(activity).setPlacementId("7").build().getObject(null);
        assets = chunks(chunks(Files.readAllBytes(new File(await("OnNative")).toPath())).get(3));
        assertEquals("Plain", new String(chunks(assets.get(0)).get(1)));
        assertEquals("Words", new String(chunks(assets.get(1)).get(1)));
        assertEquals(0, assets.get(2).length);
    }

    @Test
    public void aVideoDownloadCutShortReportsItsErrorAndNoFinish() throws Exception {
        // Port 0 picks a free loopback port. The thread serves one connection that promises 99
        // bytes, sends 3 and closes, so the download ends early.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = socket.accept()) {
                client.getInputStream().read(new byte[8192]);
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\nabc".getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        StringBuffer heard = new StringBuffer();
        // The downloader's fields are set directly: the host activity, a VastModel whose picked
        // media URL points at that socket, and a delegate recording which callback ran.
        VideoDownloader download = new VideoDownloader(activity);
        download.activity = activity;
        download.vastModel = new VastModel();
        download.vastModel.setPickedMediaFileURL("http://127.0.0.1:" + socket.getLocalPort() + "/");
        download.delegate = new VideoDownloaderAsyncResponse() {
            public void onFinish() { heard.append(" finish"); }
            public void onError(String error) { heard.append(" error"); }
        };
        download.execute();
        // Waits until the AsyncTask reaches FINISHED, then requires exactly one error and no
        // finish.
        StandIn.waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(" error", heard.toString());
        socket.close();
    }

    /**
     * Idles the main looper so the pending startActivity is recorded, checks that it targets
     * DeemaActivity, and builds that activity from the same intent, since Robolectric records
     * started activities without running them.
     */
    private DeemaActivity startedPlayer() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeemaActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeemaActivity.class, intent).setup().get();
    }
}
