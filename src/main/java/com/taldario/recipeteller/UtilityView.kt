/*
 * Opens a dynamically delivered feature module inside this activity. On first composition it asks
 * AppSplitInstallManager to install and open "recipe_utility"; the callback returns an instance
 * and a Method, and the themed block invokes that method reflectively. Only the Method sits in
 * Compose state, so setting it triggers the recomposition that draws the module.
 */
package com.taldario.recipeteller

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.taldario.common.AppSplitInstallManager
import java.lang.reflect.Method

class UtilityView : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val context = LocalContext.current
            // Remembered so the Method survives recomposition; it stays null until the install
            // callback fires, so nothing is drawn before then.
            val methodToInvoke = remember { mutableStateOf<Method?>(null) }
            var classToGetIstance: Any? = null

            // The Unit key runs the install request once, when this composition is entered, not on
            // every recomposition.
            LaunchedEffect(Unit) {
                // Installs the dynamic feature module and receives the composable entry point to call
                AppSplitInstallManager.Shared.installAndOpen(
                    context,
                    context as Activity,
                    "recipe_utility"
                ) { instance, method ->
                    classToGetIstance = instance
                    // The instance is assigned first because setting the method schedules the
                    // recomposition that reads it.
                    methodToInvoke.value = method
                }
            }

            // Module content drawn inside this theme sees the overridden primary color through
            // MaterialTheme.colors.
            MaterialTheme(
                colors = lightColors().copy(
                    primary = androidx.compose.ui.graphics.Color(Color.parseColor("#6f1312"))
                )
            ) {
                // Calls the module's composable through reflection with the current composer
                methodToInvoke.value?.invoke(classToGetIstance, currentComposer, 0)
            }
        }
    }
}

/**
 * Shows one Text with the name interpolated.
 */
@Composable
fun Greeting(name: String) {
    Text(text = "Hello $name!")
}
