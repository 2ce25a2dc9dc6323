/*
 * Serializable premium info text; every field defaults to an empty string.
 */
package com.taldario.recipeteller

import kotlinx.serialization.Serializable

@Serializable
data class InfoTextForPremium(
    val info: String = "",
    val actionRequest: String = "",
    val actionLabel: String = "",

    val subInfo: String = ""
)
