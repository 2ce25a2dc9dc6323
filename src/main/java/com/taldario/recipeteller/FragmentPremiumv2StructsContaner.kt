package com.taldario.recipeteller

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys decode as empty; property names are the exact
 * keys.
 */
@Serializable
data class FragmentPremiumv2StructsContaner(
    val topImage: String = "",
    val descriptionTitle: String = "",
    val descriptionTitleNotInterested: String = "",
    val PlansOptions: List<FragmentPremiumv2StructOptions> = listOf(),
    val DescriptionItems: List<FragmentPremiumv2StructDescription> = listOf(),
    val QuestionsAnswers: List<FragmentPremiumv2StructQuestionsAnswer> = listOf(),
    val infoTextForPremium: InfoTextForPremium = InfoTextForPremium()
)
