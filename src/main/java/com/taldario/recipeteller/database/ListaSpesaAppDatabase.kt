/*
 * Room database, version 1, with one ListaSpesaEntity table and its DAO.
 */
package com.taldario.recipeteller.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ListaSpesaEntity::class], version = 1, exportSchema = false)
abstract class ListaSpesaAppDatabase : RoomDatabase() {
    companion object {
        /**
         * Used as the database file name by ListaSpesaCore.
         */
        var dbName = "lista_spesa"
    }
    abstract fun listaSpesaDao(): ListaSpesaDao?
}
