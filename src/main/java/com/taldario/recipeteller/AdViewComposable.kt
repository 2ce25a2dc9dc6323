/*
 * Decides from CommonData LiveData and Remote Config whether to place an AdView, then builds and
 * loads it inside Compose. Both LiveData values are observed as state, so the slot recomposes: the
 * banner appears once both are known and is removed if isPremium turns true.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.taldario.common.AdManager
import com.taldario.common.CommonData
import com.taldario.common.Constants

/**
 * Banner slot for Compose screens. Like AdManager, it loads a banner only once mobile ads are
 * ready and the user is known not to be premium, and not when Remote Config hides banners or
 * debug is on. The banner shows only what the ad fills; until then it is empty.
 */
@Composable
fun AdViewComposable() {
    val isPremium by CommonData.getInstance().isPremium.observeAsState()
    val isMobileAdsReady by CommonData.getInstance().isMobileAdsReady.observeAsState()
    // null counts as not ready: isPremium has to be exactly false and isMobileAdsReady exactly
    // true before anything loads.
    if (isPremium != false || isMobileAdsReady != true) {
        return
    }
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    // Remote Config is read directly rather than observed, so a new value only takes effect at a
    // later recomposition.
    if (remoteConfig.getBoolean("hide_banner") || remoteConfig.getBoolean("debug")) {
        return
    }
    // factory runs once each time the slot enters composition, so the ad is requested once and not
    // on every recomposition.
    AndroidView(
        modifier = Modifier.fillMaxWidth(),
        factory = { context ->
            // getAdSize needs an Activity context; LocalContext of an activity's setContent is one.
            AdView(context).apply {
                setAdUnitId(Constants.ADMOB_BANNER_UNIT)
                setAdSize(AdManager.getAdSize(context))
                // The request goes out while the view is built; onRelease then destroys the AdView
                // when the slot leaves composition, for example when isPremium turns true.
                loadAd(AdRequest.Builder().build())
            }
        },
        onRelease = { adView -> adView.destroy() }
    )
}
