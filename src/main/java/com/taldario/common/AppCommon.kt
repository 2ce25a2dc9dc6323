/*
 * Wraps SharedPreferences access and device checks in a companion object, running storage work on
 * the IO dispatcher. getPreferences and storePreferences share one private preference file, while
 * getUserId uses the default preferences. lazyInit reads the "extraCat" entry from that shared
 * file, decodes it as JSON and puts it on the app data instance.
 */
package com.taldario.common

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.taldario.recipeteller._AppData
import com.taldario.structs.ExtraCat
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class AppCommon {
    companion object Utility {
        suspend fun getPreferences(context: Context, key: String): String? = withContext(Dispatchers.IO) {
            val prefs = context.getSharedPreferences("com.taldario.recipeteller", Context.MODE_PRIVATE)
            prefs.getString(key, null)
        }

        // Returns the stored user id, or creates one from the current time and a hashed random UUID
        suspend fun getUserId(context: Context): String = withContext(Dispatchers.IO) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            // An empty default means no id is stored yet, so any non-empty value is returned
            // unchanged.
            var uuidStr = pref.getString("@userId", "")!!
            if (uuidStr.length > 0) {
                return@withContext uuidStr
            }
            uuidStr = System.currentTimeMillis().toString()
            try {
                // Without this block the id is only the millisecond timestamp; with it the id
                // becomes "<millis>@" plus 64 hex characters.
                val digest = MessageDigest.getInstance("SHA-256")
                val uuid = UUID.randomUUID()
                val hash: ByteArray = digest.digest(uuid.toString().toByteArray(StandardCharsets.UTF_8))
                var hexString: String = ""
                for (i in hash.indices) {
                    // Each of the 32 digest bytes becomes two lowercase hex digits, including
                    // bytes with negative values.
                    hexString += String.format("%02x", hash[i])
                }
                uuidStr += "@$hexString"
            } catch (e: Exception) {
            }
            pref.edit().apply {
                putString("@userId", uuidStr)
                apply()
            }
            return@withContext uuidStr
        }

        fun isGooglePlayServicesAvailable(context: Context?): Boolean {
            return try {
                val instance = GoogleApiAvailability.getInstance()
                // A null context makes the non-null assertion throw, which the catch turns into
                // false.
                instance.isGooglePlayServicesAvailable(context!!) == ConnectionResult.SUCCESS
            } catch (e: Exception) {
                false
            }
        }

        suspend fun lazyInit(context: Context) = withContext(Dispatchers.IO) {
            val s = getPreferences(context, "extraCat")
            if (s != null) {
                // Malformed JSON throws here and the exception leaves lazyInit; nothing is
                // assigned if the app data instance is null.
                val cat = Json.decodeFromString(ExtraCat.serializer(), s)
                _AppData.instance?.extraCat = cat
            }
        }

        suspend fun storePreferences(context: Context, key: String, value: String): Unit = withContext(Dispatchers.IO) {
            val prefs = context.getSharedPreferences("com.taldario.recipeteller", Context.MODE_PRIVATE)
            // apply() writes in the background, but getPreferences on the same file already sees
            // the new value.
            prefs.edit().apply {
                putString(key, value)
                apply()
            }
        }
    }
}
