/*
 * Makes sure a local stub shop server answers on ports 443 and 80 before any test runs, and gives
 * the tests helpers that drive activities through Robolectric. If either port is closed, the
 * static initializer starts the server as a child Java process and polls until both ports accept
 * connections. The helpers work together in a fixed pattern: open builds an activity, type and
 * click act on its views, waitFor advances the paused main looper while background work finishes,
 * and next launches whatever intent the app started last. login chains these same helpers to
 * submit credentials, and toast reads the global latest-toast state.
 */
package com.bririnor.app.shoppingpallet;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bririnor.app.shoppingpallet.Activity.LoginActivity;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stub shop server once and drives activities as Android would. */
public abstract class AppTest {
    static {
        // A server that is already listening is reused; a new one is started only when a port
        // refuses a connection.
        if (!serverUp()) {
            try {
                String java = System.getProperty("java.home") + "/bin/java";
                new File("target").mkdirs();
                // The java launcher runs the single source file directly, with output and errors
                // merged into the log file; the target directory is created first so the redirect
                // has somewhere to write.
                final Process server = new ProcessBuilder(java, "stubs/shop/ShopServer.java")
                        .redirectErrorStream(true).redirectOutput(new File("target/shop-server.log")).start();
                // Destroys the child process when the test JVM exits so the server does not
                // outlive the run.
                Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
                // Waits up to 60 seconds; if the deadline passes first the loop simply ends and
                // the failure surfaces later in the tests' own requests.
                long end = System.currentTimeMillis() + 60000;
                while (!serverUp() && System.currentTimeMillis() < end) Thread.sleep(200);
            } catch (Exception e) {
                // Any checked failure becomes an unchecked one, which makes the class's static
                // initialization itself fail.
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean serverUp() {
        // Both sockets must connect for a true result, and try-with-resources closes them at once.
        try (Socket s = new Socket("127.0.0.1", 443); Socket t = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, its clock 100 ms a round, until the condition holds, while tasks and images load on their threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the looper clock 100 ms, runs due tasks, tests the condition, then
        // sleeps 25 ms of real time so worker threads can progress; waitFor(() -> true) therefore
        // runs exactly one round.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be checked only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** Logs in through LoginActivity, as a user would; the activity is returned finished. */
    public static LoginActivity login(Intent intent, String email, String password) throws Exception {
        // Clears old toasts so that a stale error message cannot end the wait below at once.
        ShadowToast.reset();
        final LoginActivity login = open(LoginActivity.class, intent);
        type(login.findViewById(android.R.id.content), R.id.login_email, email);
        type(login.findViewById(android.R.id.content), R.id.login_password, password);
        click(login.findViewById(android.R.id.content), R.id.btn_login);
        // Stops when the activity finishes on success or as soon as any toast, such as an error,
        // appears.
        waitFor(() -> login.isFinishing() || toast() != null);
        return login;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
