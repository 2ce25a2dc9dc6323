/*
 * Serializable titled group of SectionHomeRow items, decoded by SectionApi.getHomeData.
 */
package com.taldario.recipeteller

import kotlinx.serialization.Serializable

@Serializable
data class SectionHomeList(
    var rif: String,
    var title: String,
    var data: List<SectionHomeRow>
)
