/*
 * Serializable single-string entry; a missing key decodes as an empty string.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class ReceipeDetailDataStructDescrizione(
    val descrizione: String = "",
)
