/*
 * Fetches recipe data with HTTPS GET requests to a single content host: category listings, one
 * recipe's detail, and search results. Each suspend function switches to the IO dispatcher and
 * builds a URL under the "v2" path. It then sends the request through the shared Ktor client held
 * by NetworkManager, reads the body as a string and decodes it. Any exception while building,
 * fetching or decoding is caught and turned into null, so callers must treat null as failure.
 */
package com.taldario.recipeteller.repository

import com.taldario.recipeteller.appstart.NetworkManager
import com.taldario.recipeteller.repository_structs.SearchResults
import com.taldario.structs.ReceiptList
import com.taldario.structs.RecipeDetailStruct
import com.squareup.moshi.Moshi
import com.squareup.wire.WireJsonAdapterFactory
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

object _Repository {
    private const val TAG = "_Repository_"
    const val cdnServer = "content.host.example"
    private val sources = arrayOf(
        _Repository_Type.OFFLINE,
        _Repository_Type.NETWORK
    )

    suspend fun getCategoryItems(category: String): ArrayList<ReceiptList>? = withContext(Dispatchers.IO) {
        try {
            //Prepare data structure
            val result = ArrayList<ReceiptList>()

            //Prepare endpoint
            val endpoint = URLBuilder(protocol = URLProtocol.HTTPS, host = cdnServer).apply {
                appendPathSegments("v2", "category", category)
            }.buildString()

            //Make the request
            val response: HttpResponse = NetworkManager.Shared.ktorClient.get(endpoint) {
                method = HttpMethod.Get
            }
            val body: String = response.body()

            //Decode the response
            val decoded = JSONArray(body)
            // The body must be a JSON array; for example ["a","b"] yields two ReceiptList entries
            // in that order, each paired with the literal "string", while an empty array yields an
            // empty list rather than null.
            for (i in 0 until decoded.length()) {
                result.add(ReceiptList(decoded.getString(i), "string"))
            }

            //Return data
            result
        } catch (e: Exception) {
            // A network error, or a body that is not a JSON array, ends here as null.
            null
        }
    }

    suspend fun getDetail(rif: String): RecipeDetailStruct? = withContext(Dispatchers.IO) {
        try {
            //Prepare endpoint
            val endpoint = URLBuilder(protocol = URLProtocol.HTTPS, host = cdnServer).apply {
                appendPathSegments("v2", "detail", rif)
            }.buildString()

            //Get data
            val response: HttpResponse = NetworkManager.Shared.ktorClient.get(endpoint) {
                method = HttpMethod.Get
            }
            // The raw body is passed undecoded to the RecipeDetailStruct constructor, so any
            // exception that constructor throws also ends as null.
            val body: String = response.body()

            //Build struct from the raw response
            RecipeDetailStruct(body)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun search(query: String?): SearchResults? = withContext(Dispatchers.IO) {
        try {
            // A new Moshi instance is built on every call, with the Wire adapter factory
            // registered so that Wire-generated types can be read from JSON.
            val moshi = Moshi.Builder().add(WireJsonAdapterFactory()).build()

            //Prepare endpoint
            val endpoint = URLBuilder(protocol = URLProtocol.HTTPS, host = cdnServer).apply {
                // A null query makes the !! operator throw, which the catch turns into a null
                // result.
                appendPathSegments("v2", "search-v2", query!!)
            }.buildString()

            //Retrieve the data
            val response: HttpResponse = NetworkManager.Shared.ktorClient.get(endpoint) {
                method = HttpMethod.Get
            }
            // Moshi's fromJson can also return null here when the body is the JSON literal null.
            val body: String = response.body()

            //Parse the struct
            moshi.adapter(SearchResults::class.java).fromJson(body)
        } catch (e: Exception) {
            null
        }
    }
}
