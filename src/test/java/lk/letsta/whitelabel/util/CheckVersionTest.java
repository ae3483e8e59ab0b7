/*
 * Tests the launch-time version check against the backend's client_version answer. MainActivity
 * stops at an alert dialog only for a required version newer than the app's. Otherwise it goes on
 * to push setup, which shows up as a stored registration id. These cases treat the installed
 * version as 1.2.0.
 */
package lk.letsta.whitelabel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.TestHost;
import lk.letsta.whitelabel.core.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {

    private SharedPreferences pushPrefs;

    @Before
    public void setUp() throws Exception {
        TestHost.startBackend();
        pushPrefs = MainApp.getContext().getSharedPreferences("GCMHelper", Context.MODE_PRIVATE);
    }

    /**
     * Launches the app against the client version that the backend is given: true when it stops
     * at the update dialog, false when load() goes on to the push setup.
     */
    private boolean stopsAt(String clientVersion) throws Exception {
        TestHost.backend("POST", "client_version", clientVersion);
        // Clearing the push preferences and the dialog record first means each launch's outcome is
        // judged fresh, not carried over from the previous call.
        pushPrefs.edit().clear().commit();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || !pushPrefs.getString("registration_id", "").isEmpty());
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }

    private static String version(String version, String update) {
        return "{\"version\":\"" + version + "\",\"description\":\"Fixes the inbox\",\"update\":\"" + update + "\"}";
    }

    @Test
    public void aRequiredNewerVersionStopsTheAppAndTellsTheUser() throws Exception {
        assertTrue(stopsAt(version("1.3.0", "REQUIRED")));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("1.2.0") && message.contains("1.3.0") && message.contains("Fixes the inbox"));
        TestHost.drainBackground();
        // After the stop, push setup must not have stored an id, even once the background tasks
        // finish.
        assertEquals("", pushPrefs.getString("registration_id", ""));
    }

    @Test
    public void theAppGoesOnUnlessTheNewerVersionIsRequired() throws Exception {
        assertFalse(stopsAt(version("1.3.0", "OPTIONAL")));
        assertFalse(stopsAt(version("1.2.0", "REQUIRED")));
        assertFalse(stopsAt(version("1.1.9", "REQUIRED")));
        assertFalse(stopsAt(version("1.2", "REQUIRED")));
        assertFalse(stopsAt(version("1.1.9.9", "REQUIRED")));
        assertTrue(stopsAt(version("1.2.0.1", "REQUIRED")));
        assertTrue(stopsAt(version("1.10", "REQUIRED")));
        // A version that does not parse as numbers, or a body that is not JSON, lets the app go
        // on.
        assertFalse(stopsAt(version("1.x", "REQUIRED")));
        assertFalse(stopsAt("not a version"));
    }
}
