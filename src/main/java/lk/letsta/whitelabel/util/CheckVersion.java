package lk.letsta.whitelabel.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.regex.Pattern;

import lk.letsta.whitelabel.core.activities.MainActivity;

public class CheckVersion {

    private Pattern pattern;

    public CheckVersion(Context context) {
        pattern = Pattern.compile("REQUIRED");
    }


    // Continue the execution of the main activity
    private void continueExecutionOfMainActivity(Context context) {
        try {
            // Only a MainActivity is loaded; any other context does nothing.
            if (context instanceof  MainActivity){
                ((MainActivity)context).load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Get Local Version of the App
    private String getLocalVersion(Context context) {
        String localVersion = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            localVersion = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }


    //Compares the network version with the local one; returns the versions and description if the network one is newer
    private String[] checkVersion(Context context, String version, String description) {
        // Returns null both when no update is needed and when the check fails.
        try {
            String localVer = getLocalVersion(context);
            String[] splitedNetworkVer = version.split("\\.");
            String[] splitedLocalVer = localVer.split("\\.");
            // Segment counts that differ count as newer without comparing numbers, so "1.2"
            // against "1.2.0" returns the array.
            if (splitedNetworkVer.length != splitedLocalVer.length) {
                return new String[]{localVer, version, description};
            }
            // Segments compare left to right as integers and the first difference decides: local
            // 1.2.3 against network 1.3.0 returns the array at the second segment, while equal
            // versions fall through to null.
            for (int i = 0; i < splitedLocalVer.length; i++) {
                Integer localNode = Integer.parseInt(splitedLocalVer[i]);
                Integer netWorkNode = Integer.parseInt(splitedNetworkVer[i]);
                if (netWorkNode > localNode) {
                    return new String[]{localVer, version, description};
                } else if (localNode > netWorkNode) {
                    return null;
                }
            }
        } catch (Exception e) {
            // A null local version or a non-numeric segment lands here.
            e.printStackTrace();
        }
        return null;
    }
}
