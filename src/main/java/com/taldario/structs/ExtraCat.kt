/*
 * Serializable record of five required strings and a flag that defaults to false.
 */
package com.taldario.structs

import kotlinx.serialization.Serializable

/**
 * Property names act as keys, and decoding input without extraCat yields false.
 */
@Serializable
data class ExtraCat(
    val extraCat: Boolean = false,
    val extraCat_topBarBg: String,
    val extraCat_TopImage: String,
    val extraCat_icon: String,
    val extraCat_name: String,
    val extraCat_rif: String,
)
