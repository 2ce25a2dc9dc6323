/*
 * Holds push-notification prompt settings in a mutable data class that kotlinx.serialization can
 * encode and decode.
 */
package com.taldario.recipeteller

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field yields false, an empty list
 * or an empty string instead of failing.
 */
@Serializable
data class PushNotificationConfigStruct(
    var showHomeButton: Boolean = false,
    var showRationalePopup: Boolean = false,
    var showRationalePopupAgainAfterSkipDays: List<Int> = emptyList(),
    var homeButtonTitle_it: String = "",
    var rationalePopupTitle_it: String = "",
    var rationalePopupDescRationale_it: String = "",
    var rationalePopupDescDefault_it: String = "",
    var skip_it: String = "",
    var attiva_it: String = ""
)
