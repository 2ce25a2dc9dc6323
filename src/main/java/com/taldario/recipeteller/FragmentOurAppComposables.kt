/*
 * Supplies lazy-list item content that shows a centered, indeterminate progress spinner below a
 * gap at the top.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The Column fills the item's width, so CenterHorizontally centers the spinner across the whole
 * list.
 */
val ourAppItemLambda: @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Pushes the spinner 50dp down from the top of the item.
        Spacer(Modifier.height(50.dp))
        // With no progress argument, the indicator spins indefinitely.
        CircularProgressIndicator()
    }
}
