package com.taldario.common

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization fills in any key missing from decoded input;
 * onFailWaitFor defaults to 10000.
 */
@Serializable
data class NativeAdManangerConfigStruct(
    val enabled: Boolean = true,
    val listEvery: Int = 6,
    val listStartAt: Int = 2,
    val refreshRate: Long = 60000L,
    val onFailWaitFor: Long = 1000L * 10,
    val showOnDetail: String = "medium",
)
