/*
 * Serializable terms entry; each absent field decodes to an empty string.
 */
package com.taldario.recipeteller

import kotlinx.serialization.Serializable

@Serializable
data class TermsOfServiceData (
    val type: String = "",
    val title: String = "",
    val linkTitle: String = "",
    val data: String = ""
)
