/*
 * Refreshes the local conversation cache from the backend with one asynchronous fetch. A
 * successful body replaces the whole cached table. An error status or a failed call only logs and
 * leaves the cache as it was.
 */
package lk.letsta.whitelabel.receivers;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.List;

import lk.letsta.whitelabel.network.APIBackend;
import lk.letsta.whitelabel.util.LTDatabaseUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProcessConversations {

    private static final String TAG = ProcessConversations.class.getSimpleName();

    /**
     * Replaces the cached conversations with the backend's latest count ones.
     */
    public static void updateConversations(int count, Context context) {
        APIBackend.getConversations(context, count, new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A success with no body is treated like an error, so it cannot wipe the cache; an
                // empty list body, however, does empty it.
                if (response.isSuccessful() && response.body() != null) {
                    LTDatabaseUtils.replaceConversations(response.body());
                } else {
                    Log.e(TAG, "Conversations not updated: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e(TAG, "Conversations not updated", t);
            }
        });
    }
}
