/*
 * Lazily builds the Room database on the first Dao call and caches it and its DAO in companion
 * fields, so later calls reuse both.
 */
package com.taldario.recipeteller.database

import android.content.Context
import androidx.room.Room

class ListaSpesaCore {
    companion object Shared {
        var db: ListaSpesaAppDatabase? = null
        var listaSpesaDao: ListaSpesaDao? = null

        fun Dao(context: Context): ListaSpesaDao? {
            if (db == null) {
                // With no migration defined, a schema version change makes Room drop and recreate
                // the table, losing stored items.
                db = Room.databaseBuilder(
                    context,
                    ListaSpesaAppDatabase::class.java,
                    ListaSpesaAppDatabase.dbName
                ).fallbackToDestructiveMigration()
                    .build()
            }
            if (listaSpesaDao == null) {
                listaSpesaDao = db?.listaSpesaDao()
            }
            return listaSpesaDao
        }
    }
}
