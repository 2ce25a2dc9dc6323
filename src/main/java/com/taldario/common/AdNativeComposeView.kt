/*
 * A Compose slot that hosts a TemplateView and fills it from NativeAdManager.Shared whenever an ad
 * is ready.
 */
package com.taldario.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * NativeAdManager's current ad in a TemplateView. Draws nothing while no ad is ready.
 */
@Composable
fun AdNativeComposeView() {
    if (!NativeAdManager.Shared.HasAdReady()) {
        return
    }
    // factory builds the view once; update runs right after it and again when state it reads
    // changes, so showAd may run more than once on the same view.
    AndroidView(
        modifier = Modifier.fillMaxWidth(),
        factory = { context -> TemplateView(context) },
        update = { view -> NativeAdManager.Shared.showAd(view) }
    )
}
