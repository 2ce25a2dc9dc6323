package com.taldario.recipeteller

import android.graphics.Color.parseColor
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import com.taldario.structs.DataMessageStructList

class DetailViewCompose : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is null when the intent has no "data_as_list" extra.
        val dataAsList = intent.getParcelableArrayListExtra<DataMessageStructList>("data_as_list")
        val extras = intent.extras
        // If the "rif" extra is missing, toString() on null yields the literal string "null", not
        // an empty string.
        val rif: String = extras?.getString("rif").toString()
        setContent {
            // Only the primary color differs from the default light palette.
            val customColorPalette = lightColors().copy(
                primary = Color(parseColor("#6f1312"))
            )
            MaterialTheme(
                colors = customColorPalette,
            ){
                DetailViewComposeContainer(recipeRif = rif, list = dataAsList)
            }
        }
    }
}
