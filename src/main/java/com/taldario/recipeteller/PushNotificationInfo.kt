/*
 * Shows a full-screen explanation before the app asks for notification permission, then acts on
 * the user's choice. The activity hosts the composable and passes it two callbacks: skip just
 * closes the screen, while permissionAsking reads the current status from
 * PushNotificationApi.Shared and either opens the system permission prompt or sends the user to
 * the app's notification settings. The prompt's result is stored and, on denial, the type is set
 * to "to_ask" before the activity finishes. The composable loads the cached config text and the
 * grant status once, and picks its description from that status.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

class PushNotificationInfo : ComponentActivity() {

    /**
     * Main-thread scope for the activity's own coroutines; onDestroy cancels its Job, so pending
     * work stops with the activity.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main + CoroutineName("PushNotificationInfo"))

    /**
     * As a property initializer this registers during construction, which meets the rule that
     * result launchers must be registered before the activity is started.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        scope.launch {
            // peekAvailableContext returns null when no context is attached yet or any more; in
            // that case nothing is stored and the screen simply closes.
            val context = peekAvailableContext() ?: run {
                finish()
                return@launch
            }
            // The grant result is saved in both cases; a grant ends the flow here.
            PushNotificationApi.Shared.storeStatus(context, isGranted)
            if (isGranted) {
                finish()
                return@launch
            }
            // Denial path: marks the type as "to_ask" and queries the status again before closing.
            PushNotificationApi.Shared.storeType(context, "to_ask")
            PushNotificationApi.Shared.currentGrantStatus(context)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PushNotificationInfoContent(
                skip = { finish() },
                permissionAsking = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu),
                        // so the prompt path is limited to that level; older devices reach the
                        // plain finish below.
                        val context = peekAvailableContext() ?: return@PushNotificationInfoContent
                        scope.launch {
                            val status = PushNotificationApi.Shared.currentGrantStatus(context)
                            // Only the "rationale" status opens the system dialog; every other
                            // value leads to the settings screen instead.
                            if (status == "rationale") {
                                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                // Fallback: mandare alle impostazioni
                                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                                // NEW_TASK starts settings in its own task, and finish() right
                                // after removes this screen, so returning from settings does not
                                // land here again.
                                startActivity(intent)
                                finish()
                            }
                        }
                    } else {
                        finish()
                    }
                }
            )
        }
    }

    override fun onDestroy() {
        // Cancel before super so no launched block calls finish() or stores data on a destroyed
        // activity.
        scope.cancel()
        super.onDestroy()
    }
}

@Composable
fun PushNotificationInfoContent(skip: () -> Unit, permissionAsking: () -> Unit) {
    val context = LocalContext.current
    // Starts from a default config and is replaced on each emission of the cache flow, which
    // recomposes every text below.
    val config = remember { mutableStateOf(PushNotificationConfigStruct()) }
    val grantText = remember { mutableStateOf("") }
    val flag = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val currentGrantStatus = remember { mutableStateOf("") }
    // Load the cached config and the current permission status once
    LaunchedEffect(key1 = Unit) {
        // collect suspends for as long as the flow keeps emitting, so the status fetch runs in its
        // own launch rather than waiting behind it.
        coroutineScope.launch {
            PushNotificationApi.Shared.getConfigCache(context).collect {
                config.value = it
            }
        }
        coroutineScope.launch {
            currentGrantStatus.value = PushNotificationApi.Shared.currentGrantStatus(context)
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives this column all height not used by the button row, keeping the buttons
        // at the bottom; the scroll handles content taller than that space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(25.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp)
            )
            AsyncImage(model = R.drawable.bell, contentDescription = null, modifier = Modifier.size(50.dp))
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(25.dp)
            )
            // All texts are looked up from the config with the language key "it".
            Text(text = config.value.getDataFor("it", "rationalePopupTitle"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(25.dp)
            )
            // Example: a status of "rationale" shows rationalePopupDescRationale; any other value,
            // including the empty string before the status has loaded, shows
            // rationalePopupDescDefault.
            Text(text = if(currentGrantStatus.value == "rationale") config.value.getDataFor("it", "rationalePopupDescRationale")
            else config.value.getDataFor("it", "rationalePopupDescDefault"), fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 30.sp)
            Spacer(
                modifier = Modifier
                    .height(100.dp)
            )
            AsyncImage(model = "https://images.example/v1/natural_remedies/s3/app-database/public/images/cooking.png/get_big.jpg/get/200x200.png", contentDescription = null, modifier = Modifier.size(150.dp))
        }
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .padding(horizontal = 20.dp)
                    .padding(vertical = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Skip button: clip comes before clickable so the ripple follows the rounded
                // corners.
                Text(
                    modifier = Modifier
                        .clip(RoundedCornerShape(7.dp))
                        .clickable(onClick = skip)
                        .padding(horizontal = 50.dp, vertical = 17.dp),
                    text = config.value.getDataFor("it", "skip"),
                    color = Color(android.graphics.Color.parseColor("#037DEA"))
                )
                // Enable button: filled with the same blue as the skip text; padding is applied
                // after background, so the colored area includes the padding.
                Text(
                    modifier = Modifier
                        .clip(RoundedCornerShape(7.dp))
                        .clickable(onClick = {
                            coroutineScope.launch {
                                // permissionAsking is not a suspend function, so this launch only
                                // defers the call; the activity's callback does its own async work
                                // on its scope.
                                permissionAsking()
                            }
                        })
                        .background(
                            color = Color(
                                android.graphics.Color.parseColor(
                                    "#037DEA"
                                )
                            )
                        )
                        .padding(horizontal = 50.dp, vertical = 17.dp),
                    text = config.value.getDataFor("it", "attiva"),
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Bottom gap under the button row.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp)
            )
        }
    }
}
