/*
 * Holds three serializable content slots, it, en and de, each defaulting to empty content if
 * absent.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class InfernalLoopData(
    val it: InfernalLoopDataContent = InfernalLoopDataContent(),
    val en: InfernalLoopDataContent = InfernalLoopDataContent(),
    val de: InfernalLoopDataContent = InfernalLoopDataContent()
)
