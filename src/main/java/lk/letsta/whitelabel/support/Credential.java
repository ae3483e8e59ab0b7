/*
 * Stores the logged-in user's session in the default shared preferences: the token, client id,
 * profile fields and a JSON list of client key-values. Each setter commits synchronously and
 * returns whether the commit succeeded. Building from a login response fills every field at once,
 * and it wipes the local database when the new token differs from the previous one. Idle expiry
 * runs on a stored last-activity time: setExpirable turns it on, saveNewActivityTime refreshes the
 * time at most every ten seconds, and expired compares its age against a limit.
 */
package lk.letsta.whitelabel.support;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.R;
import lk.letsta.whitelabel.models.ClientKeyValue;
import lk.letsta.whitelabel.models.LoginResponse;
import lk.letsta.whitelabel.util.LTDatabaseUtils;

public class Credential {

	/**
	 * The same pattern both writes and parses the last-activity time, so that time has one-second
	 * resolution and carries no time zone.
	 */
	public static final String DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";

	private static final String LOG_TAG = Credential.class.getSimpleName();
	public static final String PREFERENCE_LAST_ACTIVITY_TIME = "LAST_ACTIVITY_TIME";

	private String lastToken;
    /**
     * Epoch milliseconds of the last stored activity, held only in memory for this instance. It
     * starts at 0 so that the first check always passes the ten-second gap, and it is volatile
     * because a background task writes it.
     */
    private volatile long lastActivityRegistered = 0;

    private SharedPreferences sharedPreferences;

	public Credential() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApp
				.getContext());
	}

	public Credential(LoginResponse loginResponse) {
		this();

        // Before any login the stored lastToken is empty, so a first login with a non-empty token
        // also clears the database.
        if (! getLastToken().equals(loginResponse.token)) {
            Log.d(LOG_TAG, "last token differs." +
                    " Now cleaning the database" );
            LTDatabaseUtils.clearDatabase();
        }

        // lastToken is kept apart from token because forget clears only token and client, which
        // leaves lastToken to compare against on the next login.
        setLastToken(loginResponse.token);
		setToken(loginResponse.token);
		setClient(loginResponse.person.id);
        setName(loginResponse.person.name);
        setEmail(loginResponse.person.email);
        setAvatar(loginResponse.person.avatar);
        // The person id is stored under both the client key and the clientId key.
        setId(loginResponse.person.id);
        setClientKeyValues(loginResponse.person.client_key_values);
	}

	public boolean setAvatar(String clientAvatar) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("avatar", clientAvatar);
        return editor.commit();
    }

    public boolean setId(String clientId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("clientId", clientId);
        return editor.commit();
    }

	public boolean setEmail(String clientEmail) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("email", clientEmail);
		return editor.commit();
	}

	public boolean setName(String clientName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", clientName);
		return editor.commit();
	}
    public String getClientId() {
        return sharedPreferences.getString("clientId", "");
    }

    public String getAvatar() {
        return sharedPreferences.getString("avatar", "");
    }

	public String getToken() {
		return sharedPreferences.getString("token", "");
	}

	public String getLastToken() {
		return sharedPreferences.getString("lastToken", "");
	}

	public String getClientEmail() {
		return sharedPreferences.getString("email", "");
	}

	public String getClientName() {
		return sharedPreferences.getString("name", "");
	}

	public boolean setToken(String token) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("token", token);
		return editor.commit();
	}

	public boolean setLastToken(String lastToken) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("lastToken", lastToken);
		return editor.commit();
	}


	public boolean setClientKeyValues(List<ClientKeyValue> entries) {
        // A null or empty list is stored as an empty JSON array, so getClientKeyValues parses a
        // valid array in that case as well.
        String clientKeyValues = "[]";
        if (entries != null && ! entries.isEmpty()) {
            Gson gson = new GsonBuilder().create();
            clientKeyValues = gson.toJson(entries);
        }
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("clientKeyValues", clientKeyValues);
		return editor.commit();
	}

	public List<ClientKeyValue> getClientKeyValues() {
		String clientKeyValues = sharedPreferences.getString("clientKeyValues", "[]");
        Gson gson = new Gson();
        return gson.fromJson(clientKeyValues, new TypeToken<List<ClientKeyValue>>(){}.getType());
    }

	public boolean validToken() {
		// A token counts as valid merely by being non-empty; no server check happens here.
		return !getToken().equals("");
	}

	public boolean setClient(String client) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("client", client);
		return editor.commit();
	}

	public String getClient() {
		return sharedPreferences.getString("client", "");
	}

	/**
	 * Only token and client are cleared, so the profile fields, key-values and lastToken remain.
	 */
	public void forget() {
		setToken("");
		setClient("");
	}

	public void copyFrom(Credential newCredential) {
		setToken(newCredential.getToken());
		setClient(newCredential.getClient());
	}

	/**
	 * Turning expiry on stamps the current time so that the idle period starts now. Turning it off
	 * removes the stamp.
	 */
	public void setExpirable(boolean expirable) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("expirable", expirable);
		if (expirable) {
            editor.putString(PREFERENCE_LAST_ACTIVITY_TIME, new SimpleDateFormat(DATE_PATTERN).format(new Date()));
		} else {
			editor.remove(PREFERENCE_LAST_ACTIVITY_TIME);
		}
		editor.commit();
    }


    public void saveNewActivityTime() {

        // Nothing is recorded while logged out.
        if (!validToken()) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The expiry check uses the app-wide credential, while the write and the throttle
                // field belong to this instance; both read the same default preferences. A session
                // that has already expired is not refreshed, so later activity cannot revive it.
                boolean expired = MainApp.getCredential().expired(
                        MainApp.getContext().getResources()
                                .getInteger(R.integer.login_expiration_minutes),
                        TimeUnit.MINUTES);
                Date now = new Date();
                // store the activity time at most once every 10 seconds
                if (now.getTime() - lastActivityRegistered >= 10000 && !expired) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(PREFERENCE_LAST_ACTIVITY_TIME, new SimpleDateFormat(DATE_PATTERN).format(now));
                    editor.commit();
                    lastActivityRegistered = now.getTime();
                }
                return null;
            }
        }.execute();
	}

	private boolean expires() {
		return sharedPreferences.getBoolean("expirable", false);
	}

	public Date getLastActivityTime() {
		// Defaults to now, so a missing or unparsable stamp reads as fresh activity and does not
		// trigger expiry.
		Date lastActivityTimeDate = new Date();

		String lastActivityTime = sharedPreferences.getString(
                PREFERENCE_LAST_ACTIVITY_TIME, null);
		if (lastActivityTime != null) {
			try {
                lastActivityTimeDate = new SimpleDateFormat(DATE_PATTERN).parse(lastActivityTime);
			} catch (ParseException e) {
				Log.w(LOG_TAG, "Cannot parse last activity date");
			}
		}
		return lastActivityTimeDate;
	}

	/**
	 * Returns true only when expiry is enabled, value is non-zero, and the idle time reaches the
	 * limit. For example, 30 MINUTES converts to 1,800,000 ms; a stamp 31 minutes old gives a
	 * difference of 1,860,000 ms, which meets the limit, so the session counts as expired.
	 */
	public boolean expired(int value, TimeUnit timeUnit) {
		boolean expired = false;

		if (expires()) {
			expired = value != 0;
		}

		Date lastLogin = getLastActivityTime();
		if (expired && lastLogin != null) {
			long valueInMillis = TimeUnit.MILLISECONDS.convert(value, timeUnit);

			Date now = new Date();
			long difference = now.getTime() - lastLogin.getTime();
			expired = difference >= valueInMillis;
		}

		Log.d(LOG_TAG, "Expired: " + expired);

		return expired;
	}

}
