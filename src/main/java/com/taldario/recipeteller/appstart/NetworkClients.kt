/*
 * Creates the OkHttp client with its server-switch interceptor, and a Ktor client that runs on top
 * of that client. Ktor requests take the same route only when the client passed to buildKtorClient
 * came from buildClient. Neither function caches anything, so each call makes new clients.
 */
package com.taldario.recipeteller.appstart

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Builds the clients that SubApp puts in NetworkManager. Needs no Application, so tests can build
 * them too.
 */
object NetworkClients {

    /**
     * System property with a base URL (for example http://127.0.0.1:8123) of a server that
     * answers in place of the app's own hosts.
     */
    const val SERVER_PROPERTY = "recipeteller.server"

    /**
     * The property is read on every request. When it is set, scheme, host and port are replaced
     * by the base URL's, path and query stay, and X-Original-Host carries the host the code asked
     * for. When it is not set, the request goes out unchanged.
     */
    @JvmStatic
    fun buildClient(): OkHttpClient {
        // An application interceptor runs once per call, before OkHttp follows redirects, so only
        // the first request is rewritten; redirects it follows are not rewritten again.
        return OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                // Read for each request, so setting or clearing the property affects the next call
                // without building a new client.
                val server = System.getProperty(SERVER_PROPERTY)
                // An empty value counts as unset, the same as null.
                if (server.isNullOrEmpty()) {
                    chain.proceed(request)
                } else {
                    // toHttpUrl throws IllegalArgumentException when the value is not an http or
                    // https URL, and that would happen inside every request.
                    val base = server.toHttpUrl()
                    // Example: an https request on port 443 for /recipes?page=2 goes out to the
                    // base's scheme, host and port with the same path and query. The port is set
                    // explicitly because otherwise the rebuilt URL would take the new scheme's
                    // default port.
                    val url = request.url.newBuilder()
                        .scheme(base.scheme)
                        .host(base.host)
                        .port(base.port)
                        .build()
                    // header replaces any X-Original-Host the request already had, so only the
                    // host that was asked for is sent.
                    chain.proceed(
                        request.newBuilder()
                            .url(url)
                            .header("X-Original-Host", request.url.host)
                            .build()
                    )
                }
            })
            .build()
    }

    /**
     * Ktor on the OkHttp engine over the given client, so its requests pass the same interceptor.
     * Unknown JSON keys are skipped when decoding.
     */
    @JvmStatic
    fun buildKtorClient(client: OkHttpClient): HttpClient {
        // With preconfigured, the engine builds on the given client and keeps its interceptor and
        // connection pool.
        return HttpClient(OkHttp) {
            engine {
                preconfigured = client
            }
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
        }
    }
}
