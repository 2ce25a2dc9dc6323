/*
 * Defines two reusable composable lambdas: a white icon, and a full-width spacer meant as content
 * for a lazy list item.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws the filled ArrowBack vector tinted white; the contentDescription is what accessibility
 * services read out.
 */
val infoIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBack, contentDescription = "Info", tint = Color.White)
}

/**
 * The LazyItemScope receiver means this is item content, adding 100dp of blank space across the
 * item's width.
 */
val detailSpacerItemLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.fillMaxWidth().height(100.dp))
}
