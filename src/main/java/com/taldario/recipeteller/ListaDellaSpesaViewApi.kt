/*
 * Declares a Preferences DataStore, reachable from any Context as dataStoreListaSpesa, and a
 * private string key for it, next to companion suspend functions that take a Context.
 */
package com.taldario.recipeteller

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

class ListaDellaSpesaViewApi {

    companion object Shared {
        suspend fun store(context: Context) {}

        suspend fun read(context: Context) {}

        suspend fun clear(context: Context) {}
    }

}

/**
 * The delegate keeps a single DataStore per process for this file name.
 */
val Context.dataStoreListaSpesa: DataStore<Preferences> by preferencesDataStore(name = "lista-spesa")
private val LISTA_SPESA_DB = stringPreferencesKey("list")
