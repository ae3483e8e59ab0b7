/*
 * Sends push broadcasts on the RECEIVE action and checks what they do to the cached conversations.
 * With a session, message and conversation pushes are expected to refetch and replace the cache.
 * Other pushes only log, and without a session a push is dropped without any log.
 */
package lk.letsta.whitelabel.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.TestHost;
import lk.letsta.whitelabel.support.Credential;
import lk.letsta.whitelabel.util.LTDatabaseUtils;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startBackend();
        // A Credential built from a login answer starts the session. The cache then holds a row
        // with id 'cached', so a later refresh can be seen.
        new Credential(TestHost.login("token-1"));
        JsonObject cached = new JsonObject();
        cached.addProperty("id", "cached");
        LTDatabaseUtils.replaceConversations(List.of(cached));
    }

    private static void push(String extra, String value) {
        MainApp.getContext().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(extra, value));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageAndConversationPushesRefreshTheCachedConversations() throws Exception {
        for (String type : new String[]{"message", "conversation"}) {
            // A fresh id for each type means the wait ends only after this push's own refresh.
            String id = type + "-" + System.nanoTime();
            TestHost.backend("POST", "conversations", "{\"id\":\"" + id + "\",\"title\":\"Hello\"}");
            push("type", type);
            TestHost.waitFor(() -> TestHost.cachedConversationIds().contains(id));
            assertFalse(TestHost.cachedConversationIds().contains("cached"));
            // The refresh is expected to bring back at most 50 conversations.
            assertTrue(TestHost.cachedConversationIds().size() <= 50);
        }
    }

    @Test
    public void otherPushesAreDroppedOrOnlyLogged() throws Exception {
        MainApp.getCredential().forget();
        push("type", "message");
        assertTrue(ShadowLog.getLogsForTag("GcmBroadcastReceiver").isEmpty());

        new Credential(TestHost.login("token-1"));
        push("from", "sender");
        push("type", "other");
        push("message_type", "send_error");
        push("message_type", "deleted_messages");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GcmBroadcastReceiver")) {
            // Only the text before the first colon is compared, so the detail after it may vary.
            logged.add(item.msg.split(":")[0]);
        }
        assertEquals(List.of("onRecieve", "Notification without 'type' field", "onRecieve", "Unknown message type",
                "onRecieve", "Send error", "onRecieve", "Deleted messages on server"), logged);
        // The pause and idle let any fetch already started come back before the cache is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cached"), TestHost.cachedConversationIds());
    }
}
