package lk.letsta.whitelabel.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.sql.Timestamp;

import lk.letsta.whitelabel.R;
import lk.letsta.whitelabel.network.APIBackend;
import lk.letsta.whitelabel.network.EmptyCallback;

/**
 * The registration id, the app version code and the expiry time are kept in a private preferences
 * file named after this class.
 */
public class GCMHelper {

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * This is the preferences key under which the version code is stored, not a version value.
	 */
	private static final String PROPERTY_APP_VERSION = "1.0";
	private static final String TAG = "GCMHelper";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * 604,800,000 ms, which still fits in int arithmetic (the maximum is 2,147,483,647).
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7; // a week


	private GoogleCloudMessaging gcm;
	private String regid;

	private Context mContext;
	private String mSenderId;

	/**
     * @param context
     * @param senderId the GCM sender id
	 */
	public GCMHelper(Context context, String senderId) {
		mContext = context;
		mSenderId = senderId;
	}

	
	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences(mContext);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.v(TAG, "Registration not found.");
			return "";
		}
		// check if app was updated or the registration expired
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(mContext);
		// After an app update or once a week has passed, the stored id is treated as absent, so
		// setupGCM registers again.
		if (registeredVersion != currentVersion || isRegistrationExpired()) {
			Log.v(TAG, "App version changed or registration expired.");
			return "";
		}
		Log.d(TAG, "Registration ID " + registrationId); 
		return registrationId;
	}

	public void clearRegistrationId() {
		String currentRegid = getRegistrationId();
		if (! currentRegid.isEmpty()) {
			try {

				gcm.unregister();
			} catch (IOException ex) {
				Log.d(TAG, "Error :" + ex.getMessage());
			}
		}
		// Storing the empty id goes through setRegistrationId, which also sends it to the backend
		// with a fresh expiry.
		setRegistrationId(mContext, "");
	}


	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException(context.getResources().getString(R.string.GCMHelper_method_getAppVersion_exception)
					+ e);
		}
	}
	
	/**
	 * Sets up GCM: loads the registration id and registers again if it is
	 * missing or expired.
	 */
	public void setupGCM(){
		regid = getRegistrationId();

		// registerBackground starts before gcm is assigned below. The task creates its own
		// instance if gcm is still null.
		if (regid.length() == 0) {
			registerBackground();
		}
		gcm = GoogleCloudMessaging.getInstance(mContext);
	}

	private boolean isRegistrationExpired() {
		final SharedPreferences prefs = getGCMPreferences(mContext);
		// A missing expiry reads as -1, so it counts as expired.
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		return System.currentTimeMillis() > expirationTime;
	}


	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(GCMHelper.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private void registerBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					// register() blocks on the network, which is why it runs inside the AsyncTask.
					regid = gcm.register(mSenderId);
					msg = "Device registered, registration id=" + regid;
					// Persist the regID - no need to register again.
					setRegistrationId(mContext, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d(TAG, msg + "\n");
			}
		}.execute(null, null, null);
	}



	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences} and registers the device at the backend.
	 * @return the registration expiration time in milliseconds
	 */
	public long setRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		
		Log.v(TAG, "Setting registration expiry time to " + new Timestamp(expirationTime));
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		editor.commit();

		APIBackend.registerDevice(context, regId, Long.toString(expirationTime), new EmptyCallback<>());
		return expirationTime;
	}



}
