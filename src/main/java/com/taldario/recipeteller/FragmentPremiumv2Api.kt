/*
 * Fetches the premium page's configuration JSON over HTTPS with the shared Ktor client and decodes
 * it into FragmentPremiumv2StructsContaner.
 */
package com.taldario.recipeteller

import android.content.Context
import com.taldario.recipeteller.appstart.NetworkManager
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FragmentPremiumv2Api {
    companion object Shared {
        // Returns null when the request or the decoding fails
        suspend fun getConfiguration(context: Context): FragmentPremiumv2StructsContaner? {
            // Running on Dispatchers.IO keeps the request and decoding off the caller's
            // dispatcher, so a LaunchedEffect can await it directly.
            return withContext(Dispatchers.IO) {
                try {

                    val url = URLBuilder(
                        protocol = URLProtocol.HTTPS,
                        host = "api-cdn.recipes.example",
                    ).apply {
                        // Each segment is appended and encoded separately, which gives a
                        // four-segment path.
                        appendPathSegments("public", "configuration", "ricette-parlanti", "premium-config-android-v2.json")
                    }.buildString()

                    val response = NetworkManager.Shared.ktorClient.get(url)
                    val data = response.body<FragmentPremiumv2StructsContaner>()
                    data
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
