/*
 * Serializable wrapper for terms entries; an absent list decodes as empty.
 */
package com.taldario.recipeteller

import kotlinx.serialization.Serializable

@Serializable
data class TermsOfServiceContainer(
    val data: List<TermsOfServiceData> = emptyList()
)
