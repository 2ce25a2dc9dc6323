package com.taldario.recipeteller.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/***
 * Entity to dig out item in grocery list
 */
@Entity
data class ListaSpesaEntity(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    val title: String = "",
    val qty: Int = 1
)
