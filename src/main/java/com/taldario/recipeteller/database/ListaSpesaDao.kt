/*
 * Room access to grocery items: suspend queries read every row or rows by id, while insert, delete
 * and update write single entities.
 */
package com.taldario.recipeteller.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

/***
 * Dao to connect with database
 */
@Dao
interface ListaSpesaDao {
    /**
     * With no rows, Room returns an empty list rather than null.
     */
    @Query("SELECT id,title,qty FROM ListaSpesaEntity ")
    suspend fun all(): List<ListaSpesaEntity>?

    @Query("SELECT id,title,qty FROM ListaSpesaEntity WHERE id IN (:ids)")
    suspend fun getStatusForIds(ids: List<String>?): List<ListaSpesaEntity>?
    
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    suspend fun insertItem(data: ListaSpesaEntity): Long?

    @Delete
    suspend fun delete(data: ListaSpesaEntity)
    
    /**
     * Rows are matched by primary key id, so an entity whose id has no row changes nothing.
     */
    @Update
    suspend fun update(item: ListaSpesaEntity)
}
