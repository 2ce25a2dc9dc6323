/*
 * Shows a rounded, clickable text row that opens PushNotificationInfo, but only while notification
 * permission is not granted and the cached config's showHomeButton flag is set. Config comes from
 * collecting PushNotificationApi's cache flow into Compose state. Grant status is re-read on each
 * resume on Android 13 or later.
 */
package com.taldario.recipeteller

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.launch

@Composable
fun PushNotificationButton() {

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var cachedConfig by remember { mutableStateOf(PushNotificationConfigStruct()) }
    // Empty means the status has not been read yet. Only a resume on API 33 or later fills it in,
    // so on older devices the row stays hidden.
    val grantStatus = remember { mutableStateOf("") }

    // Keyed on Unit, so collection starts once when this enters composition and is cancelled when
    // it leaves; each emitted config replaces the previous one.
    LaunchedEffect(Unit) {
        PushNotificationApi.Shared
            .getConfigCache(context)
            .collect {
                cachedConfig = it
            }
    }

    // dynamic amend permissions state
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Keyed on lifecycle, so a new owner gets a fresh observer, and onDispose detaches the old one
    // so it stops firing after removal.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Runs in the composition-bound scope, so a pending read is cancelled if the
                // composable leaves.
                scope.launch {
                    grantStatus.value = PushNotificationApi.Shared.currentGrantStatus(context)
                }
            }
        }

        lifecycle.addObserver(observer)

        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Both "granted" and the unread "" hide the row; any other status shows it, provided
    // showHomeButton is true.
    if (grantStatus.value != "granted" && grantStatus.value != "" && cachedConfig.showHomeButton) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {

            // Clip and clickable sit between the two paddings, so the ripple follows the rounded
            // border and the inner 12dp is tappable while the outer 12dp is not.
            Text(
                text = cachedConfig.getDataFor("it", "homeButtonTitle"),
                modifier = Modifier
                    .padding(12.dp)
                    .border(1.dp, Color(android.graphics.Color.parseColor("#BC2A08")).copy(.5f), RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        context.startActivity(Intent(context, PushNotificationInfo::class.java).apply {
                            putExtras(Bundle().apply {
                                // Marks the launch source for the opened activity to read.
                                putString("from", "rationale")
                            })
                        })
                    }
                    .padding(12.dp),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal
            )

            // Adds 10dp of space below the row.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(10.dp)
            )
        }
    }

}
