package com.taldario.common

import android.content.Context
import com.taldario.recipeteller.appstart.NetworkManager
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppCommonApi {

    /**
     * A named companion, so callers can write AppCommonApi.getReceipeDetail(...) or
     * AppCommonApi.Shared.getReceipeDetail(...).
     */
    companion object Shared {
        /**
         * Host only, with no scheme or path. Port 0 makes URLBuilder use the protocol's default
         * port, so no port appears in the built URL.
         */
        const val cdnServer = "cdn-ricette.example"

        // Get single recipe details
        suspend fun getReceipeDetail(
            context: Context,
            rif: String
        ) : ReceipeDetailDataStruct? = withContext(Dispatchers.IO) {
            // Catching Exception also catches coroutine cancellation, so a cancelled call returns
            // null instead of rethrowing. Any network or decode failure also yields null.
            try {
                // Build the URL to the website
                val urlHostComplete = URLBuilder(
                    URLProtocol.HTTPS,
                    host = cdnServer,
                    port = 0
                ).apply {
                    // Append the paths to the urls
                    appendPathSegments("v2", "detail", rif)
                }.buildString()

                val ktorClient = NetworkManager.Shared.ktorClient
                
                // Each get issues its own HTTP request. The returned value comes from the second
                // response, and a failure in either request returns null.
                val rawData = ktorClient.get(urlHostComplete).body<String>()
                val decoded = ktorClient.get(urlHostComplete).body<ReceipeDetailDataStruct>()
                decoded
            } catch (e: Exception) {
                // Any failure yields no result
                null
            }
        }

        // Get a list of similar recipe details
        suspend fun getSimilarRecipeFor(
            context: Context,
            rif: String
        ) : ReceipeDetailDataSimilarStruct? = withContext(Dispatchers.IO) {
            try {
                // Build the URL to the website
                val urlHostComplete = URLBuilder(
                    URLProtocol.HTTPS,
                    host = cdnServer,
                    port = 0
                ).apply {
                    // Append the paths to the urls
                    appendPathSegments("v2", "similar", rif)
                }.buildString()

                val ktorClient = NetworkManager.Shared.ktorClient

                val rawData = ktorClient.get(urlHostComplete).body<String>()
                val decoded = ktorClient.get(urlHostComplete).body<ReceipeDetailDataSimilarStruct>()
                decoded
            } catch (e: Exception) {
                // Any failure yields no result
                null
            }
        }
    }
}
