/*
 * Serializable description and action strings, each empty when absent from input.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class InfernalLoopDataContent(
    val description: String = "",
    val action: String = ""
)
