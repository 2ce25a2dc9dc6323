/*
 * Serializable holder for a status flag, a last update value and days before refresh.
 */
package com.taldario.common

import kotlinx.serialization.Serializable

@Serializable
data class GDPRStatusValidator(
    var status : Boolean,
    var lastUpdated : Long,
    var lastUpdateRefreshAfterDays : Int = 360, // 360 days
    var responseStatus : Boolean = true,
    var infernalLoop: InfernalLoop = InfernalLoop(),
) {}
