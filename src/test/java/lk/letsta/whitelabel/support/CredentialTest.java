/*
 * Tests the Credential session kept in default shared preferences. It covers what a login stores
 * and what forget clears, and checks that only a changed token empties the local database. It also
 * covers how an expirable session times out from its last-activity stamp, and when activity
 * rewrites that stamp. Past activity is faked by writing a stamp in Credential's own date pattern.
 */
package lk.letsta.whitelabel.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.TestHost;
import lk.letsta.whitelabel.util.LTDatabaseUtils;

@RunWith(RobolectricTestRunner.class)
public class CredentialTest {

    private static String stampMinutesAgo(int minutes) {
        // For 31 minutes the offset is 31 * 60000 = 1,860,000 ms; the long literal keeps the
        // product in long arithmetic.
        String stamp = new SimpleDateFormat(Credential.DATE_PATTERN).format(new Date(System.currentTimeMillis() - minutes * 60000L));
        PreferenceManager.getDefaultSharedPreferences(MainApp.getContext()).edit()
                .putString(Credential.PREFERENCE_LAST_ACTIVITY_TIME, stamp).commit();
        return stamp;
    }

    private static String stamp() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getContext())
                .getString(Credential.PREFERENCE_LAST_ACTIVITY_TIME, null);
    }

    @Test
    public void loginStoresTheSessionAndForgetEndsIt() {
        Credential credential = new Credential(TestHost.login("token-1"));
        assertTrue(credential.validToken());
        assertEquals(List.of("token-1", "7", "7", "Ana", "ana@example.com", "ana.png"), List.of(credential.getToken(),
                credential.getClient(), credential.getClientId(), credential.getClientName(),
                credential.getClientEmail(), credential.getAvatar()));
        // A fresh Credential() reads back what the login stored, so the stored values outlive the
        // object.
        assertEquals("gold", new Credential().getClientKeyValues().get(0).value);

        credential.forget();
        assertFalse(MainApp.getCredential().validToken());
        // forget is expected to clear the client id and the token's validity but to keep the name.
        assertEquals("", credential.getClient());
        assertEquals("Ana", credential.getClientName());

        credential.setClientKeyValues(null);
        assertTrue(credential.getClientKeyValues().isEmpty());
    }

    @Test
    public void onlyANewTokenClearsTheLocalDatabase() {
        new Credential(TestHost.login("token-1"));
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", "c1");
        LTDatabaseUtils.replaceConversations(List.of(conversation));

        new Credential(TestHost.login("token-1"));
        // Logging in again with the same token keeps the cache; a different token empties it.
        assertEquals(List.of("c1"), TestHost.cachedConversationIds());
        new Credential(TestHost.login("token-2"));
        assertTrue(TestHost.cachedConversationIds().isEmpty());
    }

    @Test
    public void anExpirableSessionExpiresAfterTheTimeout() {
        Credential credential = new Credential(TestHost.login("token-1"));
        stampMinutesAgo(31);
        // Until expiry is turned on, even a stamp older than the timeout does not expire the
        // session.
        assertFalse(credential.expired(30, TimeUnit.MINUTES));

        credential.setExpirable(true);
        // Turning expiry on is expected to write a fresh stamp, which is why the old one is
        // written again below.
        assertFalse(credential.expired(30, TimeUnit.MINUTES));
        stampMinutesAgo(31);
        assertTrue(credential.expired(30, TimeUnit.MINUTES));
        // A zero timeout is expected to report the session as not expired.
        assertFalse(credential.expired(0, TimeUnit.MINUTES));

        credential.setExpirable(false);
        assertEquals(null, stamp());
        assertFalse(credential.expired(30, TimeUnit.MINUTES));
    }

    @Test
    public void activityRefreshesTheStampAtMostEvery10SecondsWhileLoggedInAndNotExpired() throws Exception {
        Credential credential = MainApp.getCredential();
        credential.setExpirable(true);
        String old = stampMinutesAgo(5);
        // With no session yet, the stamp is left as it was.
        credential.saveNewActivityTime();
        TestHost.drainBackground();
        assertEquals(old, stamp());

        new Credential(TestHost.login("token-1"));
        // After the login, the same object writes a fresh stamp, within 2 seconds of now.
        credential.saveNewActivityTime();
        TestHost.drainBackground();
        assertTrue(System.currentTimeMillis() - credential.getLastActivityTime().getTime() < 2000);

        old = stampMinutesAgo(5);
        // A call right after that write leaves the stored stamp alone, even though the stamp reads
        // 5 minutes old.
        credential.saveNewActivityTime();
        TestHost.drainBackground();
        assertEquals(old, stamp());

        old = stampMinutesAgo(31);
        // A 31-minute-old stamp keeps a fresh Credential from writing a new one.
        new Credential().saveNewActivityTime();
        TestHost.drainBackground();
        assertEquals(old, stamp());
    }
}
