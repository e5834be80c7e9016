package info.lorronix;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts stubs/server.py once per test JVM on a free port of this machine and points the app's
 * settings at it; waitFor runs the main looper until a background task's result shows, and
 * finishTasks lets the tasks a test started end before the next test.
 */
public final class StubServer {
    private static String base;

    public static synchronized String start() throws Exception {
        if (base != null) return base;
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port))
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (java.io.IOException e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
        base = "http://localhost:" + port + "/";
        System.setProperty("lorronix.server", base);
        System.setProperty("lorronix.search", base + "customsearch/v1");
        return base;
    }

    /** Waits until every AsyncTask started so far has run, then runs what they posted. */
    public static void finishTasks() throws Exception {
        // AsyncTasks run one after another: once this marker has run, every earlier task is done
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("tasks still running after 10 s");
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
