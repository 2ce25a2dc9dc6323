package com.taldario.recipeteller

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps a single DataStore per process for the "push-notification" file that holds
 * every key below.
 */
val Context.dataStorePushNotification: DataStore<Preferences> by preferencesDataStore("push-notification")

val PUSH_NOTIFICATION_CONFIG = PreferencesKeys.stringKey("config")

val PUSH_NOTIFICATION_SESSION = PreferencesKeys.intKey("rationale-session-number")

val PUSH_NOTIFICATION_SESSION_STEP = PreferencesKeys.intKey("rationale-session-number-step")

val PUSH_NOTIFICATION_TYPE = PreferencesKeys.stringKey("type")

val PUSH_NOTIFICATION_GRANTED = PreferencesKeys.booleanKey("granted")

/**
 * Only Italian is mapped. Any other language or unknown rif returns an empty string rather than a
 * fallback text.
 */
fun PushNotificationConfigStruct.getDataFor(language : String,rif: String) : String{
    if (rif == "homeButtonTitle" && language == "it") return homeButtonTitle_it
    if (rif == "rationalePopupTitle" && language == "it") return rationalePopupTitle_it
    if (rif == "rationalePopupDescRationale" && language == "it") return rationalePopupDescRationale_it
    if (rif == "rationalePopupDescDefault" && language == "it") return rationalePopupDescDefault_it

    if (rif == "skip" && language == "it") return skip_it
    if (rif == "attiva" && language == "it") return attiva_it
    return ""
}
