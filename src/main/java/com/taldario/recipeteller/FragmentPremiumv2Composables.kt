/*
 * Stores a composable lambda that shows PremiumComposeView and passes it an empty lambda.
 */
package com.taldario.recipeteller

import androidx.compose.runtime.Composable

val premiumViewLambda: @Composable () -> Unit = {
    PremiumComposeView({})
}
