/*
 * Lets androidx.startup call AppData.initialize at app start, with no other initializer first, and
 * then return a new AppData.
 */
package com.taldario.recipeteller.appstart

import android.content.Context
import androidx.startup.Initializer

class AppDataInitializer : Initializer<AppData> {
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf()

    override fun create(context: Context): AppData {
        AppData.initialize(context)
        return AppData()
    }
}
