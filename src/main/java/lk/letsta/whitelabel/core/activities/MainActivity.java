package lk.letsta.whitelabel.core.activities;

import android.app.Activity;
import android.os.Bundle;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.util.CheckVersion;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CheckVersion calls load() unless a required update stops the app
        new CheckVersion(this);
    }

    public void load() {
        MainApp.getGCMHelper().setupGCM();
    }
}
