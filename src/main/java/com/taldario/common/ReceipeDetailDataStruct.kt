/*
 * Serializable wrapper for one ReceipeDetailDataStructData under the data key, falling back to a
 * default-constructed instance when that key is absent.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class ReceipeDetailDataStruct(
    val data: ReceipeDetailDataStructData = ReceipeDetailDataStructData()
)
