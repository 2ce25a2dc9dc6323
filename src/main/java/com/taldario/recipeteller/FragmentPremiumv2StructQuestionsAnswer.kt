package com.taldario.recipeteller

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @SerialName gives the JSON keys as written; absent keys decode empty.
 */
@Serializable
data class FragmentPremiumv2StructQuestionsAnswer(
    @SerialName("Question") val question: String = "",
    @SerialName("Answer") val answer: String = "",
    @SerialName("Action") val action: String = ""
)
