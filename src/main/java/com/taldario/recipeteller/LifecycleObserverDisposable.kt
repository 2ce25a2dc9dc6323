/*
 * Detaches an IAP_Manager from a Lifecycle when dispose() runs, so the pair can serve as an
 * effect's cleanup result.
 */
package com.taldario.recipeteller

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import com.taldario.common.IAP_Manager

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val iapManager: IAP_Manager
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(iapManager)
    }
}
