package com.taldario.recipeteller

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys decode as empty; property names, or their
 * @SerialName, are the exact keys.
 */
@Serializable
data class FragmentPremiumv2StructsContaner(
    val topImage: String = "",
    val descriptionTitle: String = "",
    val descriptionTitleNotInterested: String = "",
    @SerialName("PlansOptions") val plansOptions: List<FragmentPremiumv2StructOptions> = listOf(),
    @SerialName("DescriptionItems") val descriptionItems: List<FragmentPremiumv2StructDescription> = listOf(),
    @SerialName("QuestionsAnswers") val questionsAnswers: List<FragmentPremiumv2StructQuestionsAnswer> = listOf(),
    val infoTextForPremium: InfoTextForPremium = InfoTextForPremium()
)
