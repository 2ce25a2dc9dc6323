/*
 * Holds an item's title and quantity; the quantity defaults to one.
 */
package com.taldario.recipeteller

data class ListaDellaSpesaViewStruct(
    var title : String = "",
    var qty : Int = 1,
)
