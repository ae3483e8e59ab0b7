/*
 * Helpers shared by the Robolectric tests. They start and query the local backend process over
 * HTTP, wait on a condition while running the main looper, and wait for queued AsyncTasks. They
 * also parse a fixed login answer and read the cached conversation ids. A backend that already
 * answers GET devices is reused rather than started again.
 */
package lk.letsta.whitelabel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lk.letsta.whitelabel.models.LoginResponse;
import lk.letsta.whitelabel.util.LTDatabaseUtils;

/**
 * The host's part for the tests and the start example: the backend stand-in in its own process,
 * and waiting for the app's background threads and main looper.
 */
public class TestHost {

    private static Process backend;

    public static synchronized void startBackend() throws Exception {
        // A non-empty device list means a backend already listens on the port, so no second
        // process is launched.
        if (backend == null && backend("GET", "devices", null).isEmpty()) {
            // The port comes from backend_base_url, so the process listens where the app sends its
            // requests.
            String port = String.valueOf(Uri.parse(MainApp.getContext().getString(R.string.backend_base_url)).getPort());
            // The backend is a single-file Java program, run with the test's own Java runtime and
            // logging to target/backend.log.
            backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/Backend.java", port)
                    .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        }
        // A process that has just started needs time before it answers, so this waits even right
        // after launching.
        waitFor(() -> !backend("GET", "devices", null).isEmpty());
    }

    /**
     * The backend's answer to a request, or "" when it gives none.
     */
    public static String backend(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    MainApp.getContext().getString(R.string.backend_base_url) + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, and any IOException such as a refused connection, all
            // give the same empty string.
            return connection.getResponseCode() == 200
                    ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, running the main looper each round so that
        // posted callbacks and broadcasts get delivered.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for the AsyncTasks started so far, which run one at a time.
     */
    public static void drainBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this runnable runs only after every task
        // queued before it.
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The token is placed inside the JSON text as is, so it must contain no quote or backslash.
     */
    public static LoginResponse login(String token) {
        return new Gson().fromJson("{\"token\":\"" + token + "\",\"person\":{\"id\":\"7\",\"name\":\"Ana\","
                + "\"email\":\"ana@example.com\",\"avatar\":\"ana.png\","
                + "\"client_key_values\":[{\"key\":\"plan\",\"value\":\"gold\"}]}}", LoginResponse.class);
    }

    public static List<String> cachedConversationIds() {
        List<String> ids = new ArrayList<>();
        try (SQLiteDatabase db = LTDatabaseUtils.open();
             Cursor cursor = db.query(LTDatabaseUtils.TABLE_CONVERSATIONS, new String[]{"id"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }
}
