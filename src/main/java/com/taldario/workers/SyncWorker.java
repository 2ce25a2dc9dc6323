/*
 * Registers the device's FCM push token with a backend endpoint as a WorkManager job. The
 * constructor reads the stored user id and an optional token passed in the input data. getToken
 * fetches a token from Firebase when none was supplied, waiting up to 30 seconds on a latch. It
 * then posts app, platform, language, version code, token and user id as JSON through the shared
 * OkHttp client. doWork maps getToken's outcome to a WorkManager result, retrying a failed post
 * until the attempt count passes the limit.
 */
package com.taldario.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.taldario.recipeteller.BuildConfig;
import com.taldario.recipeteller.appstart.NetworkManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SyncWorker extends Worker {
    private static final String TAG = "SyncWorker";

    /**
     * Reuses the client held by NetworkManager instead of building one per worker run.
     */
    private final OkHttpClient client = NetworkManager.client;
    private String server = "https://api-cdn.example/push-notification/token/set";
    private String appId = "ricette";

    SharedPreferences spref;
    String userId;
    /**
     * Filled from WorkerParameters in the constructor; it counts earlier runs of this work,
     * starting at 0.
     */
    int getRunAttemptCount = 0;
    int maxRunAttemptCount = 10;

    String currentToken;
    public SyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        // Holds an empty string when no user id was stored, and that value is still sent in the
        // body.
        userId = spref.getString("@userId", "");

        // The refreshedToken input key lets the caller skip the Firebase lookup in getToken.
        if(getInputData().getString("refreshedToken") != null){
            currentToken = getInputData().getString("refreshedToken");
        }
        else{
            currentToken = null;
        }

        getRunAttemptCount = params.getRunAttemptCount();
    }

    private boolean getToken(){
        try {
            if(currentToken == null){
                // Create a CountDownLatch with a count of 1
                CountDownLatch latch = new CountDownLatch(1);
                // You need to retrieve the FCM Token
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            // The failure path also counts down, so await returns at once instead
                            // of running out the 30 seconds.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                latch.countDown(); // Decrement the latch count
                                return;
                            }

                            // Get new FCM registration token
                            currentToken = task.getResult();
                            latch.countDown(); // Decrement the latch count
                        });
                // Wait for the token to be retrieved
                latch.await(30, TimeUnit.SECONDS); // Adjust the timeout as necessary
                // The boolean from await is ignored, so a timeout and a failed fetch both leave
                // currentToken null; this returns true, doWork reports success and nothing is
                // posted.
                if(currentToken == null){
                    return true; // No token could be retrieved
                }
            }


            // Gson writes the map as one flat JSON object; keys follow ArrayMap's iteration order,
            // not the order of the put calls.
            Map<String, Object> jsonBodyMap = new ArrayMap<>();
            jsonBodyMap.put("app", appId);
            jsonBodyMap.put("os", "android");
            jsonBodyMap.put("language", "it");
            // The version code is sent as a string, for example "42" rather than 42.
            jsonBodyMap.put("appVersion", String.valueOf(BuildConfig.VERSION_CODE));
            jsonBodyMap.put("token", currentToken);
            jsonBodyMap.put("userId", userId);

            String jsonBody = new Gson().toJson(jsonBodyMap);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonBody
            );
            Request request = new Request.Builder()
                    .url(server)
                    .post(body)
                    .build();

            // Try-with-resources closes the response after its body is read; the HTTP status is
            // not checked, so any response that arrives without an exception returns true.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                response.body().string();
            }
            return true; // Success
        }catch (Exception e){

        }
        // Reached only when an exception was caught, such as a network error, which sends doWork
        // down its retry-or-fail path.
        return false; // Failed
    }

    @NonNull
    @Override
    public Result doWork() {
        if(!getToken()){
            // Retries continue while the attempt count is at most 10, so runs 0 through 10 retry
            // and the run with count 11 fails for good.
            if(getRunAttemptCount > maxRunAttemptCount){
                return Result.failure();
            }
            else{
                return Result.retry();
            }
        }
        else{
            return Result.success();
        }
    }

}
