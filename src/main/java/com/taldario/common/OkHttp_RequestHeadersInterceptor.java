/*
 * OkHttp interceptor that rewrites each outgoing request's headers from a fixed map and may force
 * the request to skip the cache. Entries with a null or blank key are ignored; a null or blank
 * value removes that header, and any other value replaces it. noCache is then applied when the
 * user is not premium and there is no connected network, when that check throws, or when the
 * remote-config flag debug is true.
 */
package com.taldario.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp_RequestHeadersInterceptor implements Interceptor {

    private Context mContext;
    private final Map<String, String> headers;

    public OkHttp_RequestHeadersInterceptor(Context context, @NonNull Map<String, String> headers) {
        this.headers = headers;
        this.mContext = context;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request.Builder requestBuilder = chain.request().newBuilder();
        for(Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() == null || header.getKey().trim().isEmpty()) continue;
            // A blank value means "drop this header", not "send it empty".
            if (header.getValue() == null || header.getValue().trim().isEmpty()) {
                requestBuilder.removeHeader(header.getKey());
                continue;
            }
            requestBuilder.header(header.getKey(), header.getValue());
        }
        // Each cache rule sets cacheControl on the same builder, so whichever of these rules
        // matches first settles noCache.
        try {
            if (!CommonData.getInstance().isPremium()) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                if ((activeNetwork == null) || ((activeNetwork != null) && (!activeNetwork.isConnected())))
                    requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

            }
        }catch (Exception e){
            requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());
        }
        try {
            if (FirebaseRemoteConfig.getInstance().getBoolean("debug"))
                requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        }catch (Exception e){}

        return chain.proceed(requestBuilder.build());
    }
}
