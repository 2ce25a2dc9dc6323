/*
 * Holds the shared OkHttp and Ktor clients; both must be assigned before they are first read.
 */
package com.taldario.recipeteller.appstart

import io.ktor.client.HttpClient
import okhttp3.OkHttpClient

class NetworkManager {
    companion object Shared {
        lateinit var client: OkHttpClient
        lateinit var ktorClient: HttpClient
    }
}
