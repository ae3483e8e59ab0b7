/*
 * Tests OpenIntentHelper's view intents by reading the activities it asks to start. openMedia maps
 * each message kind to a MIME type and a file URI. It does nothing for an empty path and shows a
 * toast when no app can handle the intent. openGeoLocation opens a geo URI from the application
 * context.
 */
package lk.letsta.whitelabel.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.R;
import lk.letsta.whitelabel.models.Message;

@RunWith(RobolectricTestRunner.class)
public class OpenIntentHelperTest {

    private static Message message(String attachmentType) {
        Message message = new Message();
        message.attachment_type = attachmentType;
        return message;
    }

    @Test
    public void openMediaViewsTheFileTypedByTheMessageKind() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Pairs of attachment_type values and the MIME type the intent must carry.
        String[][] kinds = {{"audio", "audio/*"}, {"video", "video/*"}, {"image", "image/*"}, {"pdf", "application/pdf"}};
        for (String[] kind : kinds) {
            OpenIntentHelper.openMedia(activity, "/sdcard/file", message(kind[0]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("file:///sdcard/file", intent.getDataString());
            assertEquals(kind[1], intent.getType());
        }
    }

    @Test
    public void openMediaStartsNothingForAnEmptyPathAndToastsWhenNoAppOpensTheFile() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        OpenIntentHelper.openMedia(activity, "", message("image"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes startActivity throw when no activity matches, which is how
        // 'no app opens the file' is simulated.
        shadowOf((Application) MainApp.getContext()).checkActivities(true);
        OpenIntentHelper.openMedia(activity, "/sdcard/file", message("image"));
        assertEquals(MainApp.getContext().getString(R.string.OpenIntentHelper_method_openMedia_toast_message),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openGeoLocationViewsTheMapInANewTask() {
        OpenIntentHelper.openGeoLocation(6.9271, 79.8612);
        // The intent is started from the application context rather than an activity, so it is
        // read from the Application's shadow.
        Intent intent = shadowOf((Application) MainApp.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("geo:6.9271,79.8612?q=6.9271,79.8612", intent.getDataString());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
