/*
 * Fetches recipe section data over HTTPS from one fixed host through the shared Ktor client in
 * NetworkManager. Both calls build the URL the same way, run on the IO dispatcher, and decode the
 * response body into a list. Any exception becomes a null result rather than being thrown.
 */
package com.taldario.recipeteller

import android.content.Context
import com.taldario.recipeteller.appstart.NetworkManager
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpStatement
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SectionApi {



    companion object Shared {

        private val host = "static.recipes.example"

        suspend fun getHomeData(context: Context,section: String) = withContext(Dispatchers.IO) {
            try {
                val reqUrl = URLBuilder(
                    protocol = URLProtocol.HTTPS,
                    host = host,
                ).apply {
                    appendPathSegments("sections", "get", section)
                }.buildString()
                val statement: HttpStatement = NetworkManager.ktorClient.prepareGet(reqUrl)
                val response = statement.execute()
                val entries: List<SectionHomeList> = response.body()
                entries
            } catch (e: Exception) {
                // Callers must treat null as a failed fetch, which is distinct from an empty list.
                null
            }
        }

        suspend fun getListFor(context: Context,filter: String) = withContext(Dispatchers.IO) {
            try {
                val reqUrl = URLBuilder(
                    protocol = URLProtocol.HTTPS,
                    host = host,
                ).apply {
                    appendPathSegments("sections", "filter", filter)
                }.buildString()
                val statement: HttpStatement = NetworkManager.ktorClient.prepareGet(reqUrl)
                val response = statement.execute()
                // Unlike getHomeData, this endpoint's body is read as a flat array of rows with no
                // grouping.
                val entries: List<SectionHomeRow> = response.body()
                entries
            } catch (e: Exception) {
                null
            }
        }

    }
}
