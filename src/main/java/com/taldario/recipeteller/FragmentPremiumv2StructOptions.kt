/*
 * Serializable option record; any key missing from the JSON decodes as an empty string.
 */
package com.taldario.recipeteller

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only description uses a capitalized JSON key, "Description".
 */
@Serializable
data class FragmentPremiumv2StructOptions(
    val id: String = "",
    val title: String = "",
    val actionTitle: String = "",
    @SerialName("Description") val description: String = ""
)
