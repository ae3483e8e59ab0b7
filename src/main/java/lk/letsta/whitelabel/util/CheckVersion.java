package lk.letsta.whitelabel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.regex.Pattern;

import lk.letsta.whitelabel.R;
import lk.letsta.whitelabel.core.activities.MainActivity;
import lk.letsta.whitelabel.core.clientversion.ClientVersionResponse;
import lk.letsta.whitelabel.network.APIBackend;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckVersion {

    private Pattern pattern;

    public CheckVersion(Context context) {
        pattern = Pattern.compile("REQUIRED");
        APIBackend.getClientVersion(context, new Callback<ClientVersionResponse>() {
            @Override
            public void onResponse(Call<ClientVersionResponse> call, Response<ClientVersionResponse> response) {
                ClientVersionResponse clientVersion = response.body();
                String[] versions = clientVersion == null ? null : checkVersion(context, clientVersion.version, clientVersion.description);
                // A required newer version stops the app here
                if (versions != null && clientVersion.update != null && pattern.matcher(clientVersion.update).matches()) {
                    new AlertDialog.Builder(context).setCancelable(false)
                            .setMessage(context.getString(R.string.CheckVersion_update_required, (Object[]) versions)).show();
                } else {
                    continueExecutionOfMainActivity(context);
                }
            }

            @Override
            public void onFailure(Call<ClientVersionResponse> call, Throwable t) {
                continueExecutionOfMainActivity(context);
            }
        });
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
            // Segments compare left to right as integers, a missing one as 0, and the first
            // difference decides: local 1.2.3 against network 1.3.0 returns the array at the
            // second segment, while equal versions ("1.2" against "1.2.0" too) fall through to null.
            for (int i = 0; i < Math.max(splitedLocalVer.length, splitedNetworkVer.length); i++) {
                Integer localNode = i < splitedLocalVer.length ? Integer.parseInt(splitedLocalVer[i]) : 0;
                Integer networkNode = i < splitedNetworkVer.length ? Integer.parseInt(splitedNetworkVer[i]) : 0;
                if (networkNode > localNode) {
                    return new String[]{localVer, version, description};
                } else if (localNode > networkNode) {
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
