/*
 * Wraps the backend's REST endpoints as static calls. Each call enqueues a Retrofit request and
 * hands its result to the caller's Callback. The Retrofit service is built once, on first use,
 * from the first caller's Context, and every later call reuses it. Gson decodes the response
 * bodies.
 */
package lk.letsta.whitelabel.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lk.letsta.whitelabel.MainApp;
import lk.letsta.whitelabel.R;
import lk.letsta.whitelabel.core.clientversion.ClientVersionResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's backend, at the backend_base_url setting. Callbacks run on the main thread.
 */
public class APIBackend {

    interface Service {
        @POST("devices")
        Call<Void> registerDevice(@Body Map<String, String> device);

        @GET("client_version")
        Call<ClientVersionResponse> getClientVersion();

        @GET("conversations")
        Call<List<JsonObject>> getConversations(@Query("count") int count);
    }

    private static Service service;

    /**
     * Synchronized so that concurrent first calls build only one service. The base URL comes from
     * the first context passed, and Retrofit rejects a base URL that lacks a trailing slash.
     */
    private static synchronized Service service(Context context) {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.backend_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    public static void registerDevice(Context context, String regId, String expiration, Callback<Void> callback) {
        Map<String, String> device = new HashMap<>();
        device.put("registration_id", regId);
        device.put("expiration", expiration);
        // The token is read at the moment this call is made.
        device.put("token", MainApp.getCredential().getToken());
        // enqueue returns at once; the request runs on a background thread and the callback is
        // posted to the main looper.
        service(context).registerDevice(device).enqueue(callback);
    }

    public static void getClientVersion(Context context, Callback<ClientVersionResponse> callback) {
        service(context).getClientVersion().enqueue(callback);
    }

    public static void getConversations(Context context, int count, Callback<List<JsonObject>> callback) {
        service(context).getConversations(count).enqueue(callback);
    }
}
