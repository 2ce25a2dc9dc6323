package com.taldario.recipeteller

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys as written; missing keys decode as empty strings.
 */
@Serializable
data class FragmentPremiumv2StructDescription(
    val Description: String = "",
    val Image: String = "",
)
