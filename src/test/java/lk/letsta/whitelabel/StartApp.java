/*
 * Runs one app launch under Robolectric and prints which way the version check went. It starts the
 * local backend and gives it a client version built from the version and update system properties.
 * It then launches MainActivity and waits until either an alert dialog shows or the backend's
 * device list holds the stored registration id.
 */
package lk.letsta.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lk.letsta.whitelabel.core.activities.MainActivity;

/**
 * The app's start in its host: the backend stand-in runs and is given a client version, and
 * MainActivity is launched. Run: mvn -q test -Dtest=StartApp [-Dversion=1.3.0 -Dupdate=REQUIRED]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.startBackend();
        TestHost.backend("POST", "client_version", "{\"version\":\"" + System.getProperty("version", "1.2.0")
                + "\",\"description\":\"Newest release\",\"update\":\"" + System.getProperty("update", "OPTIONAL") + "\"}");
        // Push setup stores its registration id in the 'GCMHelper' preferences, which are read
        // here.
        SharedPreferences push = MainApp.getContext().getSharedPreferences("GCMHelper", Context.MODE_PRIVATE);

        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || TestHost.backend("GET", "devices", null).contains(push.getString("registration_id", "none")));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog means the version check stopped the app; otherwise load() went on to push
        // setup.
        if (dialog != null) {
            System.out.println("Version check: the app stops and says: " + shadowOf(dialog).getMessage());
        } else {
            System.out.println("Version check: the app goes on (push setup)");
            System.out.println("Registration id: " + push.getString("registration_id", ""));
            System.out.println("Backend's registrations: " + TestHost.backend("GET", "devices", null));
        }
    }
}
