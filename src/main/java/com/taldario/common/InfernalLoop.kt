package com.taldario.common

import kotlinx.serialization.Serializable

/**
 * The consent check's "infernal loop" block. When enabled, a blocking dialog shows data's text
 * before consent is asked again.
 */
@Serializable
data class InfernalLoop(
    val enabled: Boolean = false,
    val data: InfernalLoopData = InfernalLoopData()
)
