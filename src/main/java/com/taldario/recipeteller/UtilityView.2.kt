package com.taldario.recipeteller

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class UtilityView: ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content block is empty, so this activity shows a blank screen.
        setContent {

        }

    }


}
