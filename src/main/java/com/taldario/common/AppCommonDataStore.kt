/*
 * Keeps a handful of string, long and int values in one Preferences DataStore tied to the Context.
 * Each value has a pair of functions. The suspend store function overwrites one key inside edit.
 * The get function returns a Flow that maps the whole preferences snapshot to that key, falling
 * back to a default when the key is absent. Reads catch errors and substitute empty preferences,
 * so callers see defaults instead of a failed flow.
 */
package com.taldario.common

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level so every caller shares one DataStore for the "AppCommonDataStore"
 * file, since DataStore forbids two active instances on the same file in one process.
 */
val Context.appCommonDataStore: DataStore<Preferences> by preferencesDataStore(name = "AppCommonDataStore")
/**
 * These string names are what is written on disk, so renaming one orphans the value already stored
 * under the old name.
 */
private val AppCommonDataStore_LAST_STATS_STORED = stringPreferencesKey("last-stats-stored")
private val AppCommonDataStore_GDPR_CHECK_STATUS = stringPreferencesKey("gdpr-status")
private val AppCommonDataStore_GDPR_FORM_AVAILABLE = stringPreferencesKey("gdpr-form-available")
private val AppCommonDataStore_GDPR_STATUS_TIME = longPreferencesKey("gdpr-status-time")
private val AppCommonDataStore_GDPR_STATUS_RESET_AFTER = intPreferencesKey("gdpr-status-reset-after")

class AppCommonDataStore {
    companion object Shared {

        suspend fun storeGdprStatus(context: Context, data: String) {
            // edit suspends until the new value is persisted, so a get flow collected afterwards
            // sees it.
            context.appCommonDataStore.edit { item -> item[AppCommonDataStore_GDPR_CHECK_STATUS] = data }
        }

        fun getGdprStatus(context: Context): Flow<String> {
            // The flow re-emits on a change to any key in this store, so collectors may receive
            // the same status string repeatedly.
            return context.appCommonDataStore.data.catch { emit(emptyPreferences()) }.map {
                it[AppCommonDataStore_GDPR_CHECK_STATUS] ?: ""
            }
        }

        suspend fun storeFormAvailable(context: Context, data: String) {
            context.appCommonDataStore.edit { item -> item[AppCommonDataStore_GDPR_FORM_AVAILABLE] = data }
        }

        fun getFormAvailable(context: Context): Flow<String> {
            return context.appCommonDataStore.data.catch { emit(emptyPreferences()) }.map {
                it[AppCommonDataStore_GDPR_FORM_AVAILABLE] ?: ""
            }
        }

        suspend fun storeStatusTime(context: Context, data: Long) {
            context.appCommonDataStore.edit { item -> item[AppCommonDataStore_GDPR_STATUS_TIME] = data }
        }

        fun getStatusTime(context: Context): Flow<Long> {
            return context.appCommonDataStore.data.catch { emit(emptyPreferences()) }.map {
                // A missing key reads as 0L, so "never stored" and a stored 0 look identical to
                // callers.
                it[AppCommonDataStore_GDPR_STATUS_TIME] ?: 0L
            }
        }

        suspend fun storeStatusResetAfter(context: Context, data: Int) {
            context.appCommonDataStore.edit { item -> item[AppCommonDataStore_GDPR_STATUS_RESET_AFTER] = data }
        }

        fun getStatusResetAfter(context: Context): Flow<Int> {
            return context.appCommonDataStore.data.catch { emit(emptyPreferences()) }.map {
                it[AppCommonDataStore_GDPR_STATUS_RESET_AFTER] ?: 0
            }
        }

        suspend fun storeLastStatsStored(context: Context, data: String) {
            context.appCommonDataStore.edit { item -> item[AppCommonDataStore_LAST_STATS_STORED] = data }
        }

        fun getLastStatsStored(context: Context): Flow<String> {
            return context.appCommonDataStore.data.catch { emit(emptyPreferences()) }.map {
                it[AppCommonDataStore_LAST_STATS_STORED] ?: ""
            }
        }

    }
}
