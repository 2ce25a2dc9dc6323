package com.taldario.recipeteller

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @SerialName gives the JSON keys as written; missing keys decode as empty strings.
 */
@Serializable
data class FragmentPremiumv2StructDescription(
    @SerialName("Description") val description: String = "",
    @SerialName("Image") val image: String = "",
)
