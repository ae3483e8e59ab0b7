/*
 * Launches external viewer apps. openMedia opens a local file with a MIME type chosen from the
 * kind of message, and openGeoLocation opens a map at the given coordinates.
 */
package lk.letsta.whitelabel.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.R;
import lk.letsta.whitelabel.models.Message;

public class OpenIntentHelper {

	private static final String TAG = "OpenIntentHelper";

	public static void openMedia(Activity activity, String filepath, Message msg) {

		if (!filepath.isEmpty()) {
			Intent openIntent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + filepath);

			if (msg.isAudio()) {
				openIntent.setDataAndType(uri, "audio/*");
			} else if (msg.isVideo()) {
				openIntent.setDataAndType(uri, "video/*");
			} else if (msg.isImage()) {
				openIntent.setDataAndType(uri, "image/*");
			} else if (msg.isPDF()) {
				openIntent.setDataAndType(uri, "application/pdf");
			}
			// If no app can handle the intent, or starting it fails in any other way, the user
			// sees a short toast instead of a crash.
			try {
				activity.startActivity(openIntent);
			} catch (Exception e) {
				Toast.makeText(
						activity,
						MainApp.getContext().getResources()
								.getString(R.string.OpenIntentHelper_method_openMedia_toast_message),Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "Error opening file");
		}

	}

	public static void openGeoLocation(double lat, double lng) {
		final Context context = MainApp.getContext();
		// The coordinates serve as both the position and the query; for example, 6.9 and 79.8 give
		// geo:6.9,79.8?q=6.9,79.8.
		String uri = "geo:" +  lat + "," + lng + "?q=" + lat + "," + lng;

		Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Needed because the application context, not an activity, starts the intent.
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(openIntent);

	}

}
