/*
 * Process-wide startup and shared objects. onCreate starts Firebase, stores the OkHttp and Ktor
 * clients in NetworkManager and queues SubAppTask on the disk executor. The clients are set
 * synchronously, so any later component finds them ready, and newImageLoader reads
 * NetworkManager.client only when Coil first asks, after onCreate. initRemoteConfig is static and
 * asynchronous: until its fetch completes, readers get the defaults it sets, once setDefaultsAsync
 * has applied them.
 */
package com.taldario.recipeteller;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taldario.common.CommonData;
import com.taldario.common.NativeAdManager;
import com.taldario.recipeteller.appstart.NetworkClients;
import com.taldario.recipeteller.appstart.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import coil.ImageLoader;
import coil.ImageLoaderFactory;

import okhttp3.OkHttpClient;

/**
 * The Application. It starts Firebase, builds the shared network clients before any screen runs,
 * loads Remote Config off the main thread and gives Coil's default ImageLoader the same
 * OkHttpClient.
 */
public class SubApp extends Application implements ImageLoaderFactory {

    private final AppExecutors executors = new AppExecutors();

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first, so that getInstance calls for Firebase services in later code find a
        // default app.
        FirebaseApp.initializeApp(this);

        // The one OkHttp client is also handed to the Ktor builder, so both share its interceptor
        // and connection pool.
        OkHttpClient client = NetworkClients.buildClient();
        NetworkManager.Shared.setClient(client);
        NetworkManager.Shared.setKtorClient(NetworkClients.buildKtorClient(client));

        // SubAppTask runs on the single diskIO thread after being queued, and onCreate returns
        // without waiting for it.
        executors.diskIO().execute(new SubAppTask());
    }

    public AppExecutors getExecutors() {
        return executors;
    }

    /**
     * Sets the in-app defaults for every key the app reads, then fetches and activates. Once that
     * completes, the native ad configuration is read again and remoteConfigData is posted.
     */
    public static void initRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> defaults = new HashMap<>();
        defaults.put("debug", false);
        defaults.put("hide_int", false);
        defaults.put("hide_banner", false);
        defaults.put("banner_only_adaptive", false);
        defaults.put("banner_landscape_margin_perc", 0.9);
        defaults.put("banner_bg", "transparent");
        defaults.put("gdprConsentScreenDisabled", false);
        defaults.put("sectionBreakfastTitle", "Colazioni e merende");
        defaults.put("privacy_policy", "https://recipes.example/privacy-policy");
        defaults.put("nativeConfiguration",
                "{\"enabled\":false,\"listEvery\":6,\"listStartAt\":2,\"refreshRate\":60000,"
                        + "\"onFailWaitFor\":10000,\"showOnDetail\":\"medium\"}");
        // Not awaited; fetchAndActivate starts at once.
        remoteConfig.setDefaultsAsync(defaults);

        // The listener runs on success and on failure alike, so even offline the native
        // configuration is reloaded and remoteConfigData is posted, using the defaults or the last
        // activated values.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            NativeAdManager.Shared.reloadConfiguration();
            CommonData.getInstance().remoteConfigData.postValue(true);
        });
    }

    /**
     * Coil calls this once, when Coil.imageLoader is first asked for, so images use the shared
     * client too.
     */
    @NonNull
    @Override
    public ImageLoader newImageLoader() {
        return new ImageLoader.Builder(this)
                .okHttpClient(NetworkManager.client)
                .build();
    }
}
