package com.taldario.structs

import kotlinx.serialization.Serializable

/**
 * Decoding fails without value, rif_ricetta and titolo; missing other fields take defaults.
 */
@Serializable
data class RecipeList(
    var value: String,
    var rif_ricetta: String,
    var titolo: String,
    var foto: String = "",
    var s3_image: String = "",
    var difficolta: String = "",
    var tempo_short: String = "",
    var tempo_richiesto: String = "",
    var categoria: String = "",
    var timestamp: Long = 0L,
    var test: Long = 0L
)
