/*
 * A Compose screen that shows the terms content under a top bar with a back arrow, in a Material
 * theme with one changed colour. The Scaffold's inner padding keeps the content below the bar, and
 * the column scrolls whatever TermsOfServiceContent emits.
 */
package com.taldario.recipeteller

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.lightColors
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Hosts TermsOfServiceContent (TermsOfService.kt). Its items need this Activity as their context:
 * the remove-data request and the consent form cast it.
 */
class TermsOfService : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // copy changes only primary and keeps every other light colour; the light TopAppBar
            // takes primary as its background, so the bar shows the parsed colour.
            MaterialTheme(colors = lightColors().copy(
                primary = Color(android.graphics.Color.parseColor("#6f1312"))) ) {
                // Scaffold hands the body an innerPadding sized to the top bar; without it the
                // first item would sit under the bar.
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { Text("Termini di servizio") },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) {
                                    // The null content description leaves the arrow without a
                                    // label for accessibility services.
                                    Icon(Icons.AutoMirrored.Default.ArrowBack, null)
                                }
                            }
                        )
                    }
                ) { innerPadding ->
                    // TermsOfServiceContent emits its items one after another, so the column
                    // stacks and scrolls them.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding)
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp)
                    ) {
                        // In the modifier, innerPadding comes before verticalScroll so the bar
                        // never covers content, and the 16dp padding comes after it so that margin
                        // scrolls with the items.
                        TermsOfServiceContent()
                    }
                }
            }
        }
    }
}
