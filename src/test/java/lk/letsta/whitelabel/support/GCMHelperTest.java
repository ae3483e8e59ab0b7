/*
 * Tests GCMHelper's push registration against the local backend. It checks how a registration
 * broadcast is stored and sent, when setupGCM asks for a new id, and what clearing does. Results
 * are read from the 'GCMHelper' preferences and from the backend's device list.
 */
package lk.letsta.whitelabel.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GCMHelperTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestHost.startBackend();
        prefs = MainApp.getContext().getSharedPreferences("GCMHelper", Context.MODE_PRIVATE);
    }

    /**
     * Returns true when the device list holds an entry equal to these three strings; the
     * expiration is compared as decimal text.
     */
    private static boolean backendLists(String regId, long expiration, String token) {
        JsonObject device = new JsonObject();
        device.addProperty("registration_id", regId);
        device.addProperty("expiration", String.valueOf(expiration));
        device.addProperty("token", token);
        return new Gson().fromJson(TestHost.backend("GET", "devices", null), JsonArray.class).contains(device);
    }

    @Test
    public void registrationBroadcastStoresTheIdAndRegistersTheDevice() throws Exception {
        MainApp.getCredential().setToken("token-1");
        long before = System.currentTimeMillis();
        MainApp.getContext().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "reg-" + before));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("reg-" + before, prefs.getString("registration_id", ""));
        assertEquals(3, prefs.getInt("1.0", 0));
        long expiration = prefs.getLong("onServerExpirationTimeMs", 0);
        // The stored expiration must lie 604800000 ms past some moment between sending the
        // broadcast and this check.
        assertTrue(expiration >= before + 604800000L && expiration <= System.currentTimeMillis() + 604800000L);
        // The device is sent to the backend asynchronously, so the test polls for it.
        TestHost.waitFor(() -> backendLists("reg-" + before, expiration, "token-1"));
    }

    /**
     * Runs the push setup to its end and gives the stored registration id.
     */
    private String setup() throws InterruptedException {
        MainApp.getGCMHelper().setupGCM();
        TestHost.drainBackground();
        return prefs.getString("registration_id", "");
    }

    @Test
    public void setupRegistersOnlyWhenTheStoredIdIsMissingOutdatedOrExpired() throws Exception {
        String regId = setup();
        assertTrue(regId.startsWith("whitelabel-sender:"));
        long expiration = prefs.getLong("onServerExpirationTimeMs", 0);
        // No token was set in this test, so the device is expected with an empty token.
        TestHost.waitFor(() -> backendLists(regId, expiration, ""));

        MainApp.getGCMHelper().setRegistrationId(MainApp.getContext(), "current");
        // An id stored through setRegistrationId is kept by setup.
        assertEquals("current", setup());

        // Lowering the '1.0' entry below 3 makes setup fetch again and store 3; the fetched id
        // matches the first one.
        prefs.edit().putInt("1.0", 2).commit();
        assertEquals(regId, setup());
        assertEquals(3, prefs.getInt("1.0", 0));

        MainApp.getGCMHelper().setRegistrationId(MainApp.getContext(), "current");
        // An expiration that has already passed also makes setup fetch again.
        prefs.edit().putLong("onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
        assertEquals(regId, setup());
    }

    @Test
    public void clearUnregistersAndSendsTheEmptyId() throws Exception {
        String regId = setup();
        MainApp.getGCMHelper().clearRegistrationId();
        // Clearing stores an empty id and registers that empty id with the backend.
        assertEquals("", prefs.getString("registration_id", "none"));
        long expiration = prefs.getLong("onServerExpirationTimeMs", 0);
        TestHost.waitFor(() -> backendLists("", expiration, ""));

        // After clearing, setup is expected to obtain an id different from the first.
        assertNotEquals(regId, setup());
    }
}
