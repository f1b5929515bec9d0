/*
 * Builds the Retrofit instance that the apiRest calls go through, and reports failed responses to
 * the user. getClient makes a new Retrofit on each call and reads AppConfig.API_URL at that
 * moment, so a changed URL takes effect on the next call. All instances share one OkHttpClient.
 */
package com.peldano.StickerIslami.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.settings.AppConfig;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    // One HTTP client, with its connection pool and threads, for every call.
    private static final OkHttpClient client = new OkHttpClient();

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks on the main thread, as Retrofit gives them on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    // Tells the user that a page failed to load; a successful response shows nothing.
    public static void handleResponse(Activity activity, Response response) {
        // Codes 200 to 299 count as success. Any other code, such as 500, shows with the
        // load_failed text, which the tests read as "Loading failed (HTTP 500)".
        if (!response.isSuccessful()) {
            Toast.makeText(activity, activity.getString(R.string.load_failed, response.code()), Toast.LENGTH_LONG).show();
        }
    }
}
