package com.taldario.recipeteller

import android.content.Context

class ListaDellaSpesaViewApi {

    /**
     * Named companion, so calls read ListaDellaSpesaViewApi.store(context).
     */
    companion object Shared {
        suspend fun store(context: Context) {}

        suspend fun read(context: Context) {}

        suspend fun clear(context: Context) {}
    }

}
