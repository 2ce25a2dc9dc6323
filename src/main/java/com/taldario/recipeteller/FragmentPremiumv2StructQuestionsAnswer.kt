package com.taldario.recipeteller

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys as written; absent keys decode empty.
 */
@Serializable
data class FragmentPremiumv2StructQuestionsAnswer(
    val Question: String = "",
    val Answer: String = "",
    val Action: String = ""
)
