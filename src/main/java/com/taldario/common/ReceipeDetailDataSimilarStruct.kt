/*
 * Serializable wrapper for a list of ReceipeDetailDataStructData under the data key, decoding to
 * an empty list when that key is absent.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class ReceipeDetailDataSimilarStruct(
    val data: List<ReceipeDetailDataStructData> = listOf()
)
