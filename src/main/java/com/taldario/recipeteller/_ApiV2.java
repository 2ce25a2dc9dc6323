/*
 * Holds the app's recipe API calls: each builds a request, sends it through _ApiHttpMethods or
 * straight to the shared OkHttp client, and hands the reply to a small callback object carrying a
 * kind code (ApiChainCallback, ApiV2ResultCallback, DetailOpener). The public forward, notify,
 * post and save methods are thin wrappers over private twins, and the forward ones pass only
 * successful replies on. Audio comes as one header file plus n_body body files, each JSON carrying
 * base64 data that is decoded into app-private files. Daily stats are posted only when the date
 * saved in shared preferences differs from today.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.taldario.recipeteller.appstart.NetworkManager;
import com.taldario.structs.FeedbackStruct;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class _ApiV2 {
    /**
     * download_audio appends the recipe id, then header.json or body_<i>.json, to this base.
     */
    public static String audio_server = "http://static.appvendor.example/app_api_content/ricette_parlanti/audio_v1/";

    /**
     * Logs a SELECT_CONTENT event with object_id as both item id and name, cut to its first 100
     * characters; a null object_id or any analytics error ends in the empty catch, so nothing is
     * logged.
     */
    public static void LogEvent(Context c, String object_id, String content_type) {
        try {
            FirebaseAnalytics mFirebaseAnalytics =
                    FirebaseAnalytics.getInstance(c);
            if (object_id.length() > 100) {
                object_id = object_id.substring(0,100);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, object_id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, object_id);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns at once; the starred reply reaches handler only through ApiChainCallback kind 4.
     */
    public static void LookupStarred(Context context, String starred, final HandlerCB handler) {
        String url = "https://cdn-ricette.appvendor.example/" + "LookupStarred";
        FormBody.Builder formBody = new FormBody.Builder()
                .add("starred", starred);
        _ApiHttpMethods.genericPost(context, formBody, url, new ApiChainCallback(handler, 4));
    }

    /**
     * Must run on the UI thread with a context that can host a dialog; the Ok button's
     * DialogClickDispatcher kind 3 falls through to cancelDialog below.
     */
    public static void PopupAlert(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder
                .setMessage("Grazie!")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogClickDispatcher(3));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends os, language and search as form fields; the outcome goes to ApiV2ResultCallback kind
     * 1.
     */
    public static void StoreSearchStats(Context context, String search) {
        String url = "https://api.appstudio.example/api.node/Ricette/SetSearchStats";
        FormBody.Builder form = new FormBody.Builder();
        form.add("os", "android");
        form.add("language", "it");
        form.add("search", search);
        _ApiHttpMethods.genericPost(context, form, url, new ApiV2ResultCallback(1));
    }

    /**
     * Hands MainTask kind 4 to the disk-IO executor, so the calling thread is not blocked.
     */
    public static void StoreStats(SubApp app) {
        app.getExecutors().diskIO().execute(new MainTask(app, 4));
    }

    /**
     * MODE_PRIVATE replaces any existing file named filename rather than appending; write errors
     * are printed and swallowed, so the caller is never told a write failed.
     */
    public static void WriteBase64ToFile(Context mContext, String stringb64, String filename) {
        // Malformed input throws here, outside the try, so the exception reaches the caller.
        byte[] decodedBytes = Base64.decode(stringb64, Base64.DEFAULT);
        try {
            try (FileOutputStream fs = mContext.openFileOutput(filename, Context.MODE_PRIVATE)) {
                fs.write(decodedBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one header download and the body downloads concurrently, so results arrive in no
     * fixed order. The loop runs while i < n_body: n_body 2.5 fetches body_0, body_1 and body_2,
     * and zero or a negative value fetches only the header.
     */
    public static void download_audio(final Context context, String id, double n_body, final HandlerCB handler) {
        download_single_audio_to_file(0,"header", context, audio_server + id + "/header.json", new ApiChainCallback(handler, 0));
        for (int i = 0; i < n_body; i++) {
            download_single_audio_to_file(0,"body_" + i, context, audio_server + id + "/" + "body_" + i + ".json", new ApiChainCallback(handler, 1));
        }
    }

    /**
     * counter is the number of failed attempts so far and must start at 0; the retry path passes
     * the same type, uri and handler.
     */
    public static void download_single_audio_to_file(final int counter, final String type, final Context context, final String uri, final HandlerCB handler) {
        Request request = new Request.Builder()
                .url(uri)
                .build();

        FirebasePerfOkHttpClient.enqueue(NetworkManager.client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                // Trace: failures at counter 0, 1 and 2 retry with 1, 2 and 3, and the failure at
                // counter 3 gives 4, which exceeds 3 and reports error, so four attempts in all.
                // Only network failures retry; HTTP error statuses arrive in onResponse and are
                // not retried.
                int counterIncrement = counter+1;
                if (counterIncrement > 3) {
                    handler.cb(false, "error");
                } else {
                    download_single_audio_to_file(counterIncrement,type, context, uri, handler);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, so the successful branch
                        // needs no explicit close.
                        final String myResponse = response.body().string();
                        // A header reply is one JSON object; without a data key nothing is written
                        // and handler is not called for it, and a missing name key throws into the
                        // catch.
                        if (type.trim().equals("header")) {
                            JSONObject header = new JSONObject(myResponse);
                            if (header.has("data")) {
                                WriteBase64ToFile(context, header.getString("data"), header.getString("name"));
                                handler.cb(true, header.getString("name"));
                            }
                        }
                        // A body reply is an array of JSON strings, each parsed again into an
                        // object; every entry with data is saved under a body_ prefix and
                        // reported, so handler may fire several times for one body request.
                        if (type.trim().contains("body_")) {
                            JSONArray parts = new JSONArray(myResponse);
                            for (int g = 0; g < parts.length(); g++) {
                                JSONObject o = new JSONObject(parts.getString(g));
                                // Entries without "data" are skipped with no callback. Any parse
                                // or decode error stops processing and reports "error"; files
                                // already written stay on disk.
                                if (o.has("data")) {
                                    WriteBase64ToFile(context, o.getString("data"), "body_" + o.getString("name"));
                                    handler.cb(true, o.getString("name"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        handler.cb(false, "error");
                    }
                }
                else {
                    // Non-success statuses are reported with an empty string, unlike the error
                    // string used for exceptions and exhausted retries.
                    response.close();
                    handler.cb(false, "");
                }
            }
        });

    }

    /**
     * Target of DialogClickDispatcher for every kind but 2; cancel dismisses the dialog and fires
     * its cancel listener, and which is ignored.
     */
    public static void cancelDialog(DialogInterface dialog, int which) {
        dismissDialog(dialog,which);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public static void ignoreFeedbackResult(Boolean result, String response) {
        ignoreFeedbackNow(result,response);
    }

    /**
     * The forward result methods all follow one rule: the reply goes to handler only when result
     * is true, and any exception the handler throws is swallowed.
     */
    public static void forwardDetailLinkResult(HandlerCB handler, Boolean result, String response) {
        forwardDetailLinkIfSuccess(handler,result,response);
    }

    public static void forwardLastSectionResult(HandlerCB handler, Boolean result, String response) {
        forwardLastSectionIfSuccess(handler,result,response);
    }

    public static void forwardSimilarResult(HandlerCB handler, Boolean result, String response) {
        forwardSimilarIfSuccess(handler,result,response);
    }

    /**
     * Posts ApiRequestTask kind 2 to the UI thread whatever result is, so failures reach it too.
     */
    public static void postDownloadAudioResult(HandlerCB handler, Boolean result, String response) {
        postDownloadAudioResultNow(handler,result,response);
    }

    public static void forwardSearchResult(HandlerCB handler, Boolean result, String response) {
        forwardSearchIfSuccess(handler,result,response);
    }

    public static void forwardLookupStarredResult(HandlerCB handler, Boolean result, String response) {
        forwardStarredIfSuccess(handler,result,response);
    }

    /**
     * addPathSegment percent-encodes strUrl, so a value with a slash stays one segment: a/b
     * becomes a%2Fb.
     */
    public static void getDetailLinkTo(Context c, String strUrl, HandlerCB resultCallback) {
        HttpUrl baseUrl = HttpUrl.parse("https://cdn-ricette.appvendor.example/");
        // HttpUrl.parse returns null for a malformed URL; this turns that into an immediate
        // NullPointerException before any request is built.
        Objects.requireNonNull(baseUrl);
        HttpUrl url = baseUrl.newBuilder()
                .addPathSegment("v2")
                .addPathSegment("detail")
                .addPathSegment(strUrl)
                .build();
        _ApiHttpMethods.get(c,url.toString(),new ApiChainCallback(resultCallback, 2));
    }

    /**
     * Uses a fixed trailing segment of 30; the reply goes to ApiChainCallback kind 6.
     */
    public static void getLastSection(Context c, HandlerCB resultCallback) {
        HttpUrl baseUrl = HttpUrl.parse("https://cdn-ricette.appvendor.example/");
        Objects.requireNonNull(baseUrl);
        HttpUrl url = baseUrl.newBuilder()
                .addPathSegment("v2")
                .addPathSegment("last-news")
                .addPathSegment(String.valueOf(30))
                .build();
        _ApiHttpMethods.get(c,url.toString(),new ApiChainCallback(resultCallback, 6));
    }

    /**
     * Same URL building as getDetailLinkTo under a similar segment, with ApiChainCallback kind 3.
     */
    public static void getSimilar(Context c, String strUrl, HandlerCB resultCallback) {
        HttpUrl baseUrl = HttpUrl.parse("https://cdn-ricette.appvendor.example/");
        Objects.requireNonNull(baseUrl);
        HttpUrl url = baseUrl.newBuilder()
                .addPathSegment("v2")
                .addPathSegment("similar")
                .addPathSegment(strUrl)
                .build();
        _ApiHttpMethods.get(c,url.toString(),new ApiChainCallback(resultCallback, 3));
    }

    /**
     * Same URL building under a search segment, with ApiChainCallback kind 5.
     */
    public static void search(Context c, String strUrl, HandlerCB resultCallback) {
        HttpUrl baseUrl = HttpUrl.parse("https://cdn-ricette.appvendor.example/");
        Objects.requireNonNull(baseUrl);
        HttpUrl url = baseUrl.newBuilder()
                .addPathSegment("v2")
                .addPathSegment("search")
                .addPathSegment(strUrl)
                .build();
        _ApiHttpMethods.get(c,url.toString(),new ApiChainCallback(resultCallback, 5));
    }

    /**
     * Serialises a FeedbackStruct with Gson and posts it as JSON; if reading Build fields throws,
     * device is left unset, and Gson leaves null fields out of its default output.
     */
    public static void sendFeedback(Context context, String feedback) {
        String url = "https://serverless.appvendor.example/send-feedback";
        Gson gs = new Gson();
        FeedbackStruct data = new FeedbackStruct();
        data.msg = feedback;
        data.language = "it";
        try {
            data.device =
                    Build.MANUFACTURER
                            + " " + Build.MODEL
                            + ", Android " + Build.VERSION.SDK_INT;
        }
        catch (Exception ignored) { }
        String msg = gs.toJson(data);
        _ApiHttpMethods.genericJsonPost(context, msg, url, new ApiV2ResultCallback(0));
    }

    public static void storeDailyStats(SubApp subApp) {
        storeDailyStatsNow(subApp);
    }

    private static void ignoreFeedbackNow(Boolean result, String response) { }

    private static void forwardStarredIfSuccess(HandlerCB handler, Boolean result, String response) {
        // true != result unboxes result, so a null Boolean throws NullPointerException here,
        // outside the try.
        if (true != result) return;
        try {
            handler.cb(result,response);
        } catch (Exception ignored) { }
    }

    private static void forwardDetailLinkIfSuccess(HandlerCB handler, Boolean result, String response) {
        if (true != result) return;
        try {
            handler.cb(result,response);
        } catch (Exception ignored) { }
    }

    private static void forwardLastSectionIfSuccess(HandlerCB handler, Boolean result, String response) {
        if (true != result) return;
        try {
            handler.cb(result,response);
        } catch (Exception ignored) { }
    }

    private static void forwardSimilarIfSuccess(HandlerCB handler, Boolean result, String response) {
        if (true != result) return;
        try {
            handler.cb(result,response);
        } catch (Exception ignored) { }
    }

    private static void postDownloadAudioResultNow(HandlerCB handler, Boolean result, String response) {
        runOnUiThread(new ApiRequestTask(handler, response, 2));
    }

    private static void forwardSearchIfSuccess(HandlerCB handler, Boolean result, String response) {
        if (true != result) return;
        try {
            handler.cb(result,response);
        } catch (Exception ignored) { }
    }

    /**
     * Same behaviour as _ApiHttpMethods.runOnUiThread: always queues on the main looper, and
     * exceptions are dropped.
     */
    private static void runOnUiThread(Runnable runnable) {
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        } catch (Exception ignored) { }
    }

    private static void ignoreSearchStatsNow(Boolean result, String response) { }

    /**
     * Posts only when the saved stats_date differs from today's yyyy-MM-dd string, and passes
     * preferences and today's date to DetailOpener kind 2. This method never writes the date
     * itself, so until it is saved, every call on the same day posts again.
     */
    private static void storeDailyStatsNow(SubApp subApp) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(subApp);
            String stats_date = preferences.getString("stats_date","");
            // Locale.ITALY fixes the pattern's output, while the day boundary follows the device's
            // default time zone.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(new Date());
            if (!stats_date.trim().equals(currentDate)) {
                String url = "https://cdn-ricette.appvendor.example/stats/store";
                FormBody.Builder form = new FormBody.Builder();
                form.add("os", "android");
                form.add("language", "it");
                _ApiHttpMethods.genericPost(subApp, form, url, new DetailOpener(preferences, currentDate, 2));
            }
        } catch (Exception ignored) { }
    }

    public static void ignoreSearchStatsResult(Boolean result, String response) {
        ignoreSearchStatsNow(result,response);
    }

    /**
     * Stores the date only when result is true, so a failed post leaves the old date and the next
     * call posts again; apply writes to disk asynchronously.
     */
    private static void saveStatsDateToPrefs(SharedPreferences preferences, String currentDate, Boolean result, String response) {
        if (true != result) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("stats_date",currentDate);
        editor.apply();
    }

    /**
     * Always reports success with name, swallowing any exception thrown by the handler.
     */
    private static void notifyAudioReadyNow(HandlerCB handler, String name) {
        try {
            handler.cb(true, name);
        } catch (Exception ignored) { }
    }

    /**
     * Like postDownloadAudioResultNow, but posts ApiRequestTask kind 3.
     */
    private static void postDownloadBodyResultNow(HandlerCB handler, Boolean result, String response) {
        runOnUiThread(new ApiRequestTask(handler, response, 3));
    }

    public static void saveStatsDate(SharedPreferences preferences, String currentDate, Boolean result, String response) {
        saveStatsDateToPrefs(preferences, currentDate, result, response);
    }

    public static void notifyAudioReady(HandlerCB handler, String name) {
        notifyAudioReadyNow(handler,name);
    }

    private static void notifyDownloadSuccessNow(HandlerCB handler, String name) {
        try {
            handler.cb(true, name);
        } catch (Exception ignored) { }
    }

    public static void postDownloadBodyResult(HandlerCB handler, Boolean result, String response) {
        postDownloadBodyResultNow(handler,result,response);
    }

    public static void notifyDownloadSuccess(HandlerCB handler, String name) {
        notifyDownloadSuccessNow(handler,name);
    }
}
