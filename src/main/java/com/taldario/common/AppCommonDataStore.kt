package com.taldario.common

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import android.content.Context

/**
 * The delegate must stay a single top-level declaration. Two DataStores open on the same file name
 * in one process fail at runtime.
 */
val Context.AppCommonDataStore: DataStore<Preferences> by preferencesDataStore(name = "AppCommonDataStore")
/**
 * Renaming any key string orphans values already stored under the old name.
 */
private val AppCommonDataStore_LAST_STATS_STORED = stringPreferencesKey("last-stats-stored")
private val AppCommonDataStore_GDPR_CHECK_STATUS = stringPreferencesKey("gdpr-status")
private val AppCommonDataStore_GDPR_FORM_AVAILABLE = stringPreferencesKey("gdpr-form-available")
private val AppCommonDataStore_GDPR_STATUS_TIME = longPreferencesKey("gdpr-status-time")
private val AppCommonDataStore_GDPR_STATUS_RESET_AFTER = intPreferencesKey("gdpr-status-reset-after")
