@file:JvmName("ListaDellaSpesaViewApiKt")

package com.taldario.recipeteller

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate, so one DataStore serves the "lista-spesa" file across the process.
 */
val Context.dataStoreListaSpesa: DataStore<Preferences> by preferencesDataStore(name = "lista-spesa")
private val LISTA_SPESA_DB = stringPreferencesKey("list")
