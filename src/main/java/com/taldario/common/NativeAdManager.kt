/*
 * Keeps at most one loaded native ad in shared companion state, fetches replacements under a time
 * throttle, and draws the current ad into a TemplateView. showAd shows currentAd and then calls
 * loadAd, so each display also asks for the next ad; loadAd returns early for premium users,
 * before mobile ads are ready, or within refreshRate milliseconds of the last request. An ad that
 * gets replaced is moved to toDestroy and freed only when onDestroy runs. reloadConfiguration
 * replaces the settings that loadAd and HasAdReady read with JSON from remote config.
 */
package com.taldario.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class NativeAdManager {

    companion object Shared {

        val TAG = NativeAdManager::class.simpleName!!

        val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName(TAG))

        var currentAd: NativeAd? = null;
        var toDestroy: MutableList<NativeAd> = mutableListOf()
        var configuration = NativeAdManangerConfigStruct()
        private var lastRequest: Long = 0;

        /**
         * Returns true only when the remote "debug" flag is off, the configuration is enabled, the
         * user is not premium and an ad is held.
         */
        fun HasAdReady(): Boolean {
            if (FirebaseRemoteConfig.getInstance().getBoolean("debug")) {
                return false
            }
            if (!configuration.enabled) {
                return false
            }
            if (this.isPremium()) {
                return false
            }
            return this.currentAd != null
        }

        fun isPremium(): Boolean {
            // A null premium value counts as not premium.
            return CommonData.getInstance().isPremium.value ?: false
        }

        fun loadAd(context: Context) {
            if (isPremium()) {
                return;
            }
            // Loading waits until isMobileAdsReady holds a non-null value.
            if (CommonData.getInstance().isMobileAdsReady.value == null) return;
            // With refreshRate 60000 and a last request at t=100000, every call before t=160000
            // returns here.
            if (lastRequest > System.currentTimeMillis() - configuration.refreshRate) {
                return;
            }
            lastRequest = System.currentTimeMillis()
            val adLoader = AdLoader.Builder(context, Constants.ADMOB_BANNER_NATIVE_UNIT)
                .forNativeAd { ad ->
                    // the previous ad is kept until onDestroy, since it may still be on screen
                    currentAd?.let {
                        toDestroy.add(it)
                    }
                    currentAd = ad
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Backdates lastRequest so the next load is allowed onFailWaitFor ms after
                        // a failure: with refreshRate 60000 and onFailWaitFor 10000, lastRequest
                        // becomes now-50000, which opens the throttle 10000 ms later.
                        lastRequest = System.currentTimeMillis() -
                                (configuration.refreshRate - configuration.onFailWaitFor)
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()

            adLoader.loadAd(AdRequest.Builder().build());
        }
        /**
         * Only replaced ads are destroyed; currentAd stays alive for reuse.
         */
        fun onDestroy() {
            toDestroy.forEach {
                it.destroy()
            };
            toDestroy.clear()
        }
        fun reloadConfiguration() {
            scope.launch {
                try {
                    val configJson = FirebaseRemoteConfig.getInstance()
                        .getString("nativeConfiguration")
                    // If the key has no text, the previous configuration stays; decode errors are
                    // caught and also keep it.
                    if (configJson.isNotEmpty()) {
                        configuration = Json.decodeFromString(configJson)
                    }
                } catch (ex: Exception) {

                }


            }
        }
        fun showAd(view: TemplateView) {
            currentAd?.let {
                val styles = NativeTemplateStyle.Builder()
                    .withCallToActionBackgroundColor(
                        ColorDrawable(Color.parseColor("#6f1312")))
                    .build()

                view.setStyles(styles)
                view.setNativeAd(it)
                // Displaying an ad triggers the next request, which the throttle may skip.
                loadAd(view.context)
            } ?: run {

                loadAd(view.context)
            }


        }
    }

}
