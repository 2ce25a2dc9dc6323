package com.taldario.recipeteller

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PushNotificationInfo : ComponentActivity() {

    val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("PushNotificationInfo"))

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        scope.launch {
            val context = peekAvailableContext() ?: run {
                finish()
                return@launch
            }
            // The result is stored before finishing, whether granted or denied.
            PushNotificationApi.Shared.storeStatus(context, isGranted)
            if (isGranted) {
                finish()
                return@launch
            }
            // On denial the type is reset to "to_ask" and the grant status is read again before
            // closing.
            PushNotificationApi.Shared.storeType(context, "to_ask")
            PushNotificationApi.Shared.currentGrantStatus(context)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PushNotificationInfoContent(
                onCancel = { finish() },
                onConfirm = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val context = peekAvailableContext() ?: return@PushNotificationInfoContent
                        scope.launch {
                            val status = PushNotificationApi.Shared.currentGrantStatus(context)
                            // Only the "rationale" status shows the in-app permission prompt. Any
                            // other status opens this package's notification settings instead.
                            if (status == "rationale") {
                                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                // Fallback: mandare alle impostazioni
                                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                                startActivity(intent)
                                finish()
                            }
                        }
                    } else {
                        // Below API 33, notifications need no runtime permission, so there is
                        // nothing to request.
                        finish()
                    }
                }
            )
        }
    }

    override fun onDestroy() {
        // Cancelling the scope stops pending launches, so finish and startActivity never run after
        // destruction.
        scope.cancel()
        super.onDestroy()
    }
}
