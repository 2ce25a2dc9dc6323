/*
 * Holds a serializable name and integer quantity, each defaulting when missing from input.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class ReceipeDetailDataStructIngredienti(
    val nome : String = "",
    val quantita : Int = 0
)
