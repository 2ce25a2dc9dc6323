package com.taldario.recipeteller.database

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/***
 * Controller database bridge */
class ListaSpesaDb {
    companion object Shared {
        /**
         * Work launched here runs off the main thread and is not tied to any screen's lifecycle.
         */
        val ioScope = CoroutineScope(Dispatchers.IO)

        // return all fetched items from db
        suspend fun getAllItems(context: Context) : List<ListaSpesaEntity>?{
            // Yields null when no Dao is available.
            return ListaSpesaCore.Dao(context)?.all()
        }
    }
}
