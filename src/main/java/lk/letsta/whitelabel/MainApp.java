/*
 * Holds process-wide objects set up in onCreate: the application context, one Credential and one
 * GCMHelper built with the gcm_sender_id string. The static getters return null until onCreate has
 * run.
 */
package lk.letsta.whitelabel;

import android.app.Application;
import android.content.Context;

import lk.letsta.whitelabel.support.Credential;
import lk.letsta.whitelabel.support.GCMHelper;

public class MainApp extends Application {

    private static Context context;
    private static Credential credential;
    private static GCMHelper gcmHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        credential = new Credential();
        gcmHelper = new GCMHelper(context, getString(R.string.gcm_sender_id));
    }

    public static Context getContext() {
        return context;
    }

    public static Credential getCredential() {
        return credential;
    }

    public static GCMHelper getGCMHelper() {
        return gcmHelper;
    }
}
