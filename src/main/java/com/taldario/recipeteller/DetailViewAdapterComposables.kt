/*
 * Wraps PushNotificationButton in a stored composable lambda so it can be passed wherever content
 * is expected.
 */
package com.taldario.recipeteller

import androidx.compose.runtime.Composable

val pushNotificationButtonLambda: @Composable () -> Unit = {
    PushNotificationButton()
}
