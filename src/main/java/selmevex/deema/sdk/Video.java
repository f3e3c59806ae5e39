/*
 * Plays one video ad through DeemaPlayer and reports its progress to a Unity GameObject named
 * "DeemaMessage". show() builds a fresh player, fetches an ad with RequestAPI, saves the response
 * to a cache file and loads its VAST markup; showFromCache() builds a player and replays using the
 * saved response's skip settings. Video is the player's listener, so readiness, completion and
 * errors arrive here and are forwarded as Unity messages, with playback starting on ready when
 * autoPlay is set. Player work is posted to the main looper, and the static clickFlag blocks
 * overlapping shows until a finishing callback clears it.
 */
package selmevex.deema.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import selmevex.deema.sdk.utils.clazz.ErrorString;
import selmevex.deema.sdk.utils.clazz.RequestAPI;
import selmevex.deema.sdk.utils.clazz.Tools;
import selmevex.deema.sdk.utils.clazz.VastLog;
import selmevex.deema.sdk.utils.listeners.onRequestVideo;
import selmevex.deema.sdk.vast.clazz.DeemaPlayer;
import selmevex.deema.sdk.vast.model.SuccessVideoResponse;

import com.unity3d.player.UnityPlayer;

@SuppressWarnings ("UnnecessaryBoxing")

public class Video implements DeemaPlayer.VASTPlayerListener
{
    private DeemaPlayer vastPlayer;
    // Log tag passed to every VastLog call in this class.
    private String TAG = "DeemaSDKLog:Video";
    private String placementId = null;
    // Sent to RequestAPI together with placementId when the ad is requested.
    private String TAG_CTYPE = "v";
    private Activity activity;
    private Context context;
    // Static, so the flag is shared by every Video instance. While one ad is active, show() or
    // showFromCache() on any instance is refused. vastError, vastComplete, vastDismiss and a failed
    // request clear it.
    private static boolean clickFlag = false;
    private DeemaVideoListener videoListener;
    // Defaults to true, so playback starts as soon as vastReady fires; with false the caller must
    // call play() after receiving OnVideoReady.
    private boolean autoPlay=true;

    // Package-private, so callers outside the package obtain instances through Builder.
    Video(){}

    public void show()
    {
        // The flag is set right after the asynchronous request starts, not when the ad is shown,
        // so a second show() during the network wait is also refused.
        if(!clickFlag)
        {
            initPlayer();
            sendRequest();
            clickFlag = true;
        }else {
            // The refusal is both logged and sent to Unity as OnError with e08_06.
            VastLog.e(TAG, ErrorString.e08_06);
            sendOnError(ErrorString.e08_06);
        }
    }

    public void play(){
            new Handler (Looper.getMainLooper ()).post (new Runnable ()
            {
                @Override
                public void run ()
                {
                    // Before show() or showFromCache() has created a player, vastPlayer is null
                    // and play() does nothing.
                    if (vastPlayer != null)
                    {
                        vastPlayer.play ();
                    }

                }
            });
    }

    public void showFromCache(){
        if (!clickFlag){
            initPlayer ();
            // Reads the response that sendRequest saved under Tools.rObj; it runs on the calling
            // thread, before the player call is posted.
            final SuccessVideoResponse successVideoResponse=Tools.getObjFromFile(context,Tools.rObj);
            new Handler (Looper.getMainLooper ()).post (new Runnable ()
            {
                @Override
                public void run ()
                {
                    if (successVideoResponse!=null){

                        vastPlayer.loadVideoFromCache(successVideoResponse.getSkip(),successVideoResponse.getSkipmin());
                    }else {
                        // With no cached response, the player is loaded as skippable with a skip
                        // value of 5.
                        vastPlayer.loadVideoFromCache(true,5);
                    }


                }
            });

            clickFlag = true;
        }else {
            VastLog.e(TAG, ErrorString.e08_06);
            sendOnError(ErrorString.e08_06);
        }
    }



    // ------------------------------------------------------------------------------------------------

    private void initPlayer()
    {
        // Each show replaces any earlier player, so later play() calls reach only the newest one.
        vastPlayer = new DeemaPlayer(context, this, activity);
    }

    private void sendRequest()
    {
        // On success the response is saved to the cache file that showFromCache reads, and only
        // then is its VAST markup loaded with the response's skip flag and minimum.
        new RequestAPI (activity, context,placementId,TAG_CTYPE).getResponseVideo(new onRequestVideo ()
        {
            @Override
            public void onSuccess (SuccessVideoResponse successVideoResponse)//Success
            {
                Tools.saveObjToFile (context, successVideoResponse,Tools.rObj);
                loadVideo (successVideoResponse.getAdm (),successVideoResponse.getSkip(),successVideoResponse.getSkipmin());
            }

            @Override
            public void onError (String error) //Error
            {
                // Clearing the flag lets a later show() retry after a failed request.
                clickFlag = false;
                // If logging or sending the error throws, the exception's own message is reported
                // instead.
                try
                {
                    VastLog.e(TAG, "Error: " + error);
                    sendOnError (error);
                } catch (Exception e)
                {
                    VastLog.e(TAG, "Error: " + e.getMessage ());
                    sendOnError (e.getMessage ());
                }
            }
        });
    }

    private void loadVideo(final String VAST,final Boolean isSkip,final int skip)
    {
        // The load is posted to the main looper, because the RequestAPI callback thread is not
        // assumed to be the main thread.
        new Handler (Looper.getMainLooper ()).post (new Runnable ()
        {
            @Override
            public void run ()
            {
                vastPlayer.loadVideoWithData (VAST,isSkip,skip);
            }
        });
    }

    // ------------------------------------------------------------------------------------------------

    @Override
    public void vastReady ()
    {
        new Handler (Looper.getMainLooper ()).post (new Runnable ()
        {
            @Override
            public void run ()
            {
                // Unity receives OnVideoReady with an empty value before auto-play starts.
                sendUnityMsg("OnVideoReady","");
                VastLog.d (TAG, ErrorString.e07_01);
                if (autoPlay){
                    vastPlayer.play ();
                }


            }
        });
    }

    // ------------------------------------------------------------------------------------------------

    @Override
    public void vastPlay ()
    {
        new Handler (Looper.getMainLooper ()).post (new Runnable ()
        {
            @Override
            public void run ()
            {
                VastLog.d (TAG, ErrorString.e07_02);
            }
        });
    }

    // ------------------------------------------------------------------------------------------------

    @Override
    public void vastError (final int myError)
    {
        // The flag is cleared at once, before the posted Unity message runs.
        clickFlag = false;
        new Handler (Looper.getMainLooper ()).post (new Runnable ()
        {
            @Override
            public void run ()
            {
                // Maps the player's numeric code to its ErrorString text; for example 3 sends "XML
                // PARSE ERROR". ERROR_NONE still sends OnError, with "NO ERROR", and any code
                // outside 0 to 7 sends "UNKNOWN VIDEO ERROR".
                switch (myError)
                {
                    case ErrorString.ERROR_NONE:
                        sendOnError (ErrorString.strERROR_NONE);
                        break;
                    case ErrorString.ERROR_NO_NETWORK:
                        sendOnError (ErrorString.strERROR_NO_NETWORK);
                        break;
                    case ErrorString.ERROR_XML_OPEN_OR_READ:
                        sendOnError (ErrorString.strERROR_XML_OPEN_OR_READ);
                        break;
                    case ErrorString.ERROR_XML_PARSE:
                        sendOnError (ErrorString.strERROR_XML_PARSE);
                        break;
                    case ErrorString.ERROR_SCHEMA_VALIDATION:
                        sendOnError (ErrorString.strERROR_SCHEMA_VALIDATION);
                        break;
                    case ErrorString.ERROR_POST_VALIDATION:
                        sendOnError (ErrorString.strERROR_POST_VALIDATION);
                        break;
                    case ErrorString.ERROR_EXCEEDED_WRAPPER_LIMIT:
                        sendOnError (ErrorString.strERROR_EXCEEDED_WRAPPER_LIMIT);
                        break;
                    case ErrorString.ERROR_VIDEO_PLAYBACK:
                        sendOnError (ErrorString.strERROR_VIDEO_PLAYBACK);
                        break;
                    default:
                        sendOnError (ErrorString.strERROR_VIDEO_UNKNOWN);
                        break;
                }
                VastLog.d (TAG, ErrorString.e07_03);

            }
        });
    }

    @Override
    public void vastError (final String myError){
        clickFlag = false;
        new Handler (Looper.getMainLooper ()).post (new Runnable ()
        {
            @Override
            public void run ()
            {

                // The string overload forwards the player's message to Unity unchanged.
                sendOnError (myError);


            }
        });
        VastLog.d (TAG, ErrorString.e07_03);
    }

    // ------------------------------------------------------------------------------------------------

    @Override
    public void vastClick ()
    {
    }

    // ------------------------------------------------------------------------------------------------

    @Override
    public void vastComplete (final boolean myCompleted)
    {

        clickFlag = false;
        new Handler (Looper.getMainLooper ()).post (new Runnable ()
        {
            @Override
            public void run ()
            {
                // The boolean reaches Unity as the text "true" or "false".
                sendUnityMsg("OnCompleteVideo",String.valueOf(myCompleted));
                VastLog.d (TAG, ErrorString.e07_05);

            }
        });
    }

    // ------------------------------------------------------------------------------------------------

    @Override
    public void vastDismiss ()
    {
        // Dismiss only releases the flag; Unity gets no message for it.
        clickFlag = false;
    }

    // ------------------------------------------------------------------------------------------------

    private void sendOnError(String error){
        sendUnityMsg("OnError",error);
    }

    //for unity
    private void sendUnityMsg(String method ,String value){
        try {
            // Any exception from the Unity bridge is logged, so it does not propagate into the
            // player callbacks.
            UnityPlayer.UnitySendMessage("DeemaMessage", method,value);
        }catch (Exception e){
            VastLog.e (TAG, e.getMessage ());
        }

    }

    // The constructor creates a single Video and each setter writes straight into it, so every
    // build() call returns that same instance.
    public static class Builder
    {
        private Video video;

        public Builder(Context context)
        {
            video = new Video();
            // The context is used both to create the player and to read and write the cached
            // response file.
            video.context = context;
        }

        public Builder setActivity (Activity activity)
        {
            video.activity = activity;
            return this;
        }

        public Builder setPlacementId(String placementId){
            video.placementId = placementId;
            return this;
        }

        public Builder setCallBack(DeemaVideoListener videoListener) {
            video.videoListener = videoListener;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            video.autoPlay=autoPlay;
            return this;
        }

        public Video build()
        {
            return video;
        }
    }
}
