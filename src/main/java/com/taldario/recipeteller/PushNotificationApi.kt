/*
 * Keeps push-notification prompt state in one Preferences DataStore: a remote config cached as
 * JSON text, two session counters, the last permission type and a granted flag. Writers are
 * suspend functions built on edit. Readers return Flows that turn read errors into empty
 * preferences and map missing keys to defaults. currentGrantStatus reads the type and flag once
 * each, reduces them to a single string and records a matching Firebase Analytics user property.
 * getDataFor picks localized text from the config.
 */
package com.taldario.recipeteller

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.google.firebase.analytics.FirebaseAnalytics
import com.taldario.recipeteller.appstart.NetworkManager
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Every key below lives in this one store, so all edits to it are applied one after another.
 */
val Context.dataStorePushNotification: DataStore<Preferences> by preferencesDataStore("push-notification")

val PUSH_NOTIFICATION_CONFIG = stringPreferencesKey("config")

val PUSH_NOTIFICATION_SESSION = intPreferencesKey("rationale-session-number")

val PUSH_NOTIFICATION_SESSION_STEP = intPreferencesKey("rationale-session-number-step")

val PUSH_NOTIFICATION_TYPE = stringPreferencesKey("type")

val PUSH_NOTIFICATION_GRANTED = booleanPreferencesKey("granted")

/**
 * Only Italian is mapped. Any other language, or an unknown reference, returns an empty string;
 * for example ("en", "skip") gives that empty result, while ("it", "skip") gives skip_it.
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

class PushNotificationApi {
    // Singleton
    companion object Shared {
        /**
         * An in-memory config that starts from defaults. SyncSettings and getConfigCache work on
         * the DataStore copy, not on this field.
         */
        var data = PushNotificationConfigStruct()

        /**
         * Runs the request on the IO dispatcher through the shared Ktor client and decodes the
         * response body straight into the struct. A network or decode failure is only logged.
         */
        suspend fun SyncSettings(context: Context) = withContext(Dispatchers.IO) {
            try {
                val endPoint: String = "https://api.push-config.example/ricette/push-notification/data.json"
                val ktorClient = NetworkManager.Shared.ktorClient
                val response: HttpResponse =
                    ktorClient.get(urlString = endPoint) {
                        contentType(ContentType.Application.Json)
                        method = HttpMethod.Get
                    }
                // Parse
                val struct: PushNotificationConfigStruct =
                    response.body()

                // Only a fully decoded response reaches this write, so a failed sync leaves the
                // previously cached config in place.
                storeConfigCache(context = context,data = struct)

            } catch (error: Exception) {
                Log.d("azzcascasca","err ${error.localizedMessage}")
            }
        }

        // ------------------- Session and conditioning
        suspend fun incrementSession(context: Context) {
            // edit is a single atomic read-modify-write, so concurrent increments are not lost. A
            // missing key counts as 0, so the first call stores 1.
            context.dataStorePushNotification.edit { value ->
                value[PUSH_NOTIFICATION_SESSION] = (value[PUSH_NOTIFICATION_SESSION] ?: 0) + 1
            }
        }

        /**
         * The flow emits the current count and emits again after any change to this store, so a
         * caller that wants one value should use first().
         */
        fun getSession(context: Context) = context.dataStorePushNotification
            .data
            .catch {
                // Any read error falls back to empty preferences
                emit(emptyPreferences())
            }
            .map { value ->
                // Get our integer value, defaulting to 0.
                value[PUSH_NOTIFICATION_SESSION] ?: 0
            }

        /**
         * Writes 0 instead of removing the key; readers get 0 in both cases.
         */
        suspend fun clearSession(context: Context) {
            context.dataStorePushNotification.edit { data ->
                data[PUSH_NOTIFICATION_SESSION] = 0
            }
        }
        //---------------------

        suspend fun incrementSessionStep(context: Context) {
            // Counts the same way as incrementSession but on its own key, so the two counters move
            // independently.
            context.dataStorePushNotification.edit { value ->
                value[PUSH_NOTIFICATION_SESSION_STEP] = (value[PUSH_NOTIFICATION_SESSION_STEP] ?: 0) + 1
            }
        }

        /**
         * Defaults to 0 when the step has never been incremented.
         */
        fun getSessionStep(context: Context) = context.dataStorePushNotification
            .data
            .catch {
                // Any read error falls back to empty preferences
                emit(emptyPreferences())
            }
            .map { value ->
                // Get our integer value, defaulting to 0.
                value[PUSH_NOTIFICATION_SESSION_STEP] ?: 0
            }

        /**
         * Resets only the step counter; the session count is left as it is.
         */
        suspend fun clearSessionStep(context: Context) {
            context.dataStorePushNotification.edit { data ->
                data[PUSH_NOTIFICATION_SESSION_STEP] = 0
            }
        }
        // ---------------------------------------

        fun getConfigCache(context: Context) = context.dataStorePushNotification
            .data
            .catch {
                // Any read error falls back to empty preferences
                emit(emptyPreferences())
            }.map { value ->
                // Decode the cached config, defaulting to an empty config.
                val readableString = value[PUSH_NOTIFICATION_CONFIG]
                // A missing key, a JSON null, or text that fails to decode all fall back to a
                // default config, so this flow never fails because of bad cached data.
                if (readableString != null) {
                    try {
                        val decodable: PushNotificationConfigStruct? =
                            Json.decodeFromString<PushNotificationConfigStruct?>(readableString)
                        if(decodable != null)
                            decodable
                        else
                            PushNotificationConfigStruct()
                    } catch (e: kotlinx.serialization.SerializationException) {
                        PushNotificationConfigStruct()
                    } catch (e: Exception) {
                        PushNotificationConfigStruct()
                    }
                } else PushNotificationConfigStruct()
            }

        /**
         * Serializes the whole struct and replaces any earlier cached text. getConfigCache decodes
         * it back.
         */
        suspend fun storeConfigCache(context: Context, data: PushNotificationConfigStruct) {
            context.dataStorePushNotification
                .edit { value ->
                    value[PUSH_NOTIFICATION_CONFIG] = Json.encodeToString(data)
                }
        }
        // ---------------------------------------

        suspend fun storeStatus(context: Context, data: Boolean) {
            // A stored true makes currentGrantStatus report "granted" whatever type is stored.
            context.dataStorePushNotification.edit { value ->
                value[PUSH_NOTIFICATION_GRANTED] = data
            }
        }
        fun getStatus(context: Context) = context.dataStorePushNotification
            .data
            .catch {
                // Any read error falls back to empty preferences
                emit(emptyPreferences())
            }
            .map { value ->
                // Get our boolean value, defaulting to false.
                value[PUSH_NOTIFICATION_GRANTED] ?: false
            }

        suspend fun storeType(context: Context, data: String) {
            context.dataStorePushNotification.edit { value ->
                value[PUSH_NOTIFICATION_TYPE] = data
            }
        }
        /**
         * Yields an empty string when no type has been stored yet.
         */
        fun getType(context: Context) = context.dataStorePushNotification
            .data
            .catch {
                // Any read error falls back to empty preferences
                emit(emptyPreferences())
            }
            .map { value ->
                // Get our string value, defaulting to empty.
                value[PUSH_NOTIFICATION_TYPE] ?: ""
            }


        /**
         * Reads the type and the flag once each with first(), so later changes in the store do not
         * affect this call. The block's last expression becomes the result, and every branch also
         * sets the POST_NOTIFICATIONS user property.
         */
        suspend fun currentGrantStatus(context: Context) = withContext(Dispatchers.IO) {
            val type = getType(context).first()
            val granted =  getStatus(context).first()

            // For example, flag false with type "to_ask" returns "to_ask" and sets TO_ASK. Flag
            // false with no stored type returns an empty string and sets UNDEFINED.
            if (!granted && type != "granted") {
                //Type
                if(type == "rationale"){
                    FirebaseAnalytics.getInstance(context).setUserProperty("POST_NOTIFICATIONS", "RATIONALE");
                    "rationale"
                }else if (type == "to_ask"){
                    FirebaseAnalytics.getInstance(context).setUserProperty("POST_NOTIFICATIONS", "TO_ASK");
                    "to_ask"
                }
                else {
                    FirebaseAnalytics.getInstance(context).setUserProperty("POST_NOTIFICATIONS", "UNDEFINED");
                    ""
                }
            }
            else {
                // Reached when the flag is true or the type is "granted"; either one alone is
                // enough.
                FirebaseAnalytics.getInstance(context).setUserProperty("POST_NOTIFICATIONS", "GRANTED");
                "granted"
            }
        }


    }

}
