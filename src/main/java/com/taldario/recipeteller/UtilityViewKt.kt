@file:JvmName("UtilityViewKt")

package com.taldario.recipeteller

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Renders a greeting, e.g. name "Ada" gives "Hello Ada!".
 */
@Composable
fun Greeting(name: String) {
    Text(text = "Hello $name!")
}
