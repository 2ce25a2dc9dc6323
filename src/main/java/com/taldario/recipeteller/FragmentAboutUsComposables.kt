/*
 * Renders AboutUsCompose inside a light Material theme that overrides only the primary color.
 */
package com.taldario.recipeteller

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val aboutUsContentLambda: @Composable () -> Unit = {
    AboutUsCompose()
}

/**
 * parseColor turns the hex string into an ARGB int on each composition, and lightColors supplies
 * every other color.
 */
val aboutUsThemeLambda: @Composable () -> Unit = {
    MaterialTheme(colors = lightColors().copy(primary = Color(android.graphics.Color.parseColor("#6f1312"))), content = aboutUsContentLambda)
}
