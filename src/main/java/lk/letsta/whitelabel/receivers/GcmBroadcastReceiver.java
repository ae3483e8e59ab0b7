/*
 * Handles GCM broadcasts in one of two ways. An intent with a registration id is stored through
 * the app's GCM helper. Any other intent is treated as a push message, which refreshes
 * conversations for the message and conversation types while a login token exists. The result code
 * is set to OK in both cases.
 */
package lk.letsta.whitelabel.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.support.Credential;
import lk.letsta.whitelabel.support.GCMHelper;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver  {

    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing or empty registration id marks the intent as an ordinary message rather than a
        // registration reply.
        String regId = intent.getExtras().getString("registration_id");
        // Kept in a field because processMessage needs it to get the GCM instance and to refresh
        // conversations.
        this.context = context;

        if (regId == null || regId.equals("")) {
            // Process Message
            processMessage(intent);

        } else {
            // Register app for gcm
            GCMHelper helper = MainApp.getGCMHelper();
            helper.setRegistrationId(MainApp.getContext(), regId);
        }
        setResultCode(Activity.RESULT_OK);
    }

    private void processMessage(Intent intent) {

        Credential creds = MainApp.getCredential();
        // Push messages are ignored while no token is stored.
        if (!creds.validToken()) {
            return;
        }

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        Log.d(TAG, "onRecieve: Message recieved ");
        String messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            Log.d(TAG, "Send error: " + intent.getExtras().toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                .equals(messageType)) {
            Log.d(TAG,
                    "Deleted messages on server: "
                            + intent.getExtras().toString());
            // If it's a regular GCM message, do some work.
        } else {
            // Any failure while handling the payload is printed and swallowed, so the receiver
            // still sets its result code.
            try {
                String notificationType = intent.getStringExtra("type");
                if (notificationType == null) {
                    Log.e(TAG, "Notification without 'type' field");
                } else if (notificationType.equals("message") || notificationType.equals("conversation") ) {
                    // Both types lead to the same refresh, and the 50 is passed through to
                    // updateConversations unchanged.
                    ProcessConversations.updateConversations(50, context);
                } else {
                    Log.e(TAG, "Unknown message type");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
