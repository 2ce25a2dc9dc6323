/*
 * Builds OkHttp requests (plain GET, form POST, JSON POST and PUT) and enqueues them on the shared
 * NetworkManager client through FirebasePerfOkHttpClient. Every method except doPut funnels into
 * doReq, which wraps the caller's HandlerCB in _ApiHttpCallback, while doPut wraps it in
 * _ApiHttpPutCallback. All calls are asynchronous: each method returns as soon as the call is
 * queued, and the outcome reaches the caller only later through that callback.
 */
package com.taldario.recipeteller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.taldario.recipeteller.appstart.NetworkManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class _ApiHttpMethods {
    /**
     * Posts the runnable to the main looper's queue, so it runs on the UI thread later, even when
     * called from the UI thread itself; any exception from creating the Handler or posting is
     * swallowed and the runnable is simply lost.
     */
    private static void runOnUiThread(Runnable runnable){
        try{
            Handler  mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
        catch (Exception ignored){   }
    }

    public static void postToUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Returns at once without waiting; handler hears about success or failure only through
     * _ApiHttpCallback once OkHttp finishes the call.
     */
    public static void doReq(Context c, Request request, HandlerCB handler) {
        FirebasePerfOkHttpClient.enqueue(NetworkManager.client.newCall(request), new _ApiHttpCallback(handler));
    }

    public static void doPut(Context context, String url, RequestBody body, HandlerCB handler) {
        Request request = new Request.Builder().url(url).put(body).build();
        // PUT uses _ApiHttpPutCallback, which passes a different set of kind codes from
        // _ApiHttpCallback.
        FirebasePerfOkHttpClient.enqueue(NetworkManager.client.newCall(request), new _ApiHttpPutCallback(handler));
    }

    public static void get(Context c, String url, HandlerCB resultCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        doReq(c,request,resultCallback);
    }

    public static void post(Context context, String url, FormBody.Builder formBody, HandlerCB resultCallback) {
        FormBody fb = formBody.build();
        Request request = new Request.Builder()
                .url(url)
                .post(fb)
                .build();
        doReq(context,request,resultCallback);
    }

    public static void genericGet(Context context, String url, HandlerCB resultCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        doReq(context,request,resultCallback);
    }


    public static void genericJsonPost(Context context, String json, String url, HandlerCB resultCallback) {
        // The charset in the media type makes RequestBody.create encode json as UTF-8 and send
        // that content type header.
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, json);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        doReq(context,request,resultCallback);
    }

    public static void genericPost(Context context, FormBody.Builder formBody, String url, HandlerCB resultCallback) {
        FormBody fb = formBody.build();
        Request request = new Request.Builder()
                .url(url)
                .post(fb)
                .build();
        doReq(context,request,resultCallback);
    }

    public static void genericRequest(Context context, Request request, HandlerCB resultCallback) {
        doReq(context,request,resultCallback);
    }
}
