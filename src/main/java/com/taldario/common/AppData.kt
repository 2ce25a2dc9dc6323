/*
 * Gives callers the app-content Preferences DataStore and the key under which the home news JSON
 * is stored.
 */
package com.taldario.common

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * App content cached on the device. A file of its own, apart from "AppCommonDataStore": two
 * DataStores on one file name in one process fail at runtime.
 */
private val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "AppData")

/**
 * JSON text of the last home news list.
 */
val HOME_NEWS_DATA = stringPreferencesKey("home-news-data")

/**
 * The preferencesDataStore delegate keeps a single DataStore for this file in the process, so
 * every call returns the same instance whichever Context is passed.
 */
fun getAppData(context: Context): DataStore<Preferences> {
    return context.appDataStore
}
