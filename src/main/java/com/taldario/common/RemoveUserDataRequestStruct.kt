/*
 * Serializable string key/value pair; decoding fails if either field is absent.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class RemoveUserDataRequestStruct (
    val key : String,
    val value : String
)
