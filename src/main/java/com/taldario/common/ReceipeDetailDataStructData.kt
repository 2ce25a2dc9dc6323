/*
 * Serializable record of three strings plus the ingredienti and descrizione lists of nested entry
 * types.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input that is missing any key.
 */
@Serializable
data class ReceipeDetailDataStructData(
    val titolo: String = "",
    val s3_image: String = "",
    val foto: String = "",
    val ingredienti: List<ReceipeDetailDataStructIngredienti> = emptyList(),
    val descrizione: List<ReceipeDetailDataStructDescrizione> = emptyList(),
)
