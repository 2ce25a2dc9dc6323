/*
 * Serializable section list row; time and difficulty default to empty strings.
 */
package com.taldario.recipeteller

import kotlinx.serialization.Serializable

@Serializable
data class SectionHomeRow(
    var title: String,
    var rif: String,
    var image: String,
    var time: String = "",
    var difficulty: String = ""
)
