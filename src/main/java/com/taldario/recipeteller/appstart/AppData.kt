/*
 * Keeps one shared coroutine scope on the IO dispatcher with its own Job and name, plus an
 * initialize entry point.
 */
package com.taldario.recipeteller.appstart

import android.content.Context
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class AppData {
    companion object Shared {
        private val scope = CoroutineScope(Job() + Dispatchers.IO + CoroutineName("AppData"))

        fun initialize(context: Context) {
        }
    }

}
