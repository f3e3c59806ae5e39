/*
 * Helpers shared by the SDK tests. start points RequestAPI at a new AdServer, waitFor spins the
 * Robolectric main looper until a condition holds, await reads DeemaMessage calls logged under the
 * Unity tag, find searches a view tree, and chunks splits length-prefixed byte records.
 */
package selmevex.deema.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import selmevex.deema.sdk.utils.clazz.RequestAPI;
import stubserver.AdServer;

/** Test rig: the stand-in ad server with Deema pointed at it, waits, and reading what Unity got. */
public class StandIn {
    /**
     * How many messages per method name await has already handed out; cleared in start so each
     * test counts from zero.
     */
    private static final Map<String, Integer> taken = new HashMap<>();

    public static AdServer start() throws IOException {
        AdServer server = new AdServer();
        // Every SDK request built from BASE_URL now goes to this server's deema/ path.
        RequestAPI.BASE_URL = server.url() + "deema/";
        taken.clear();
        server.routeOtherHostsHere();
        return server;
    }

    public static void stop(AdServer server) {
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first lets posted main-thread work run before each check; the 10 ms sleep
            // gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The argument of the next message to DeemaMessage.method that this test has not taken yet. */
    public static String await(String method) {
        String prefix = "DeemaMessage." + method + "(";
        // merge returns the new count, so the first await for a method reads index 0 and the
        // second reads index 1.
        int index = taken.merge(method, 1, Integer::sum) - 1;
        List<String> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                // Strips the prefix and the closing parenthesis: DeemaMessage.OnError(x) gives x,
                // and OnVideoReady() gives an empty string.
                if (item.msg.startsWith(prefix)) found.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
            // The list is rebuilt on each pass, so the whole log is read afresh each time.
            return found.size() > index;
        });
        return found.get(index);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children; returns the first match, or null when none is
        // found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Splits a run of (4-byte big-endian length, bytes) records, as DeemaResponseModel writes them. */
    public static List<byte[]> chunks(byte[] bytes) {
        List<byte[]> chunks = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        while (buffer.hasRemaining()) {
            // ByteBuffer reads the length big-endian by default; a length past the remaining bytes
            // throws BufferUnderflowException.
            byte[] chunk = new byte[buffer.getInt()];
            buffer.get(chunk);
            chunks.add(chunk);
        }
        return chunks;
    }
}
