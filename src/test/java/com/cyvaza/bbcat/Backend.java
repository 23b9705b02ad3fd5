package com.cyvaza.bbcat;

import android.os.Looper;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.SingleRequestQueue;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test rule: the stand-in backend on a free loopback port, with the app's setting pointing at it.
 */
public class Backend extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Exception {
        server = new StubServer();
        int port = server.start(0);
        System.setProperty(HostSetting.PROPERTY, "http://127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        // A reply still on its way must not reach the next test's screens.
        SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        System.clearProperty(HostSetting.PROPERTY);
        server.stop();
    }

    /** Runs the main looper until {@code condition} holds, for at most thirty seconds (the machine may be busy). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** How many threads now have a frame on their stack that {@code inside} matches. */
    public static int threadsIn(Predicate<StackTraceElement> inside) {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (inside.test(frame)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** The text the stand-in answers at {@code url}. */
    public static String answer(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
