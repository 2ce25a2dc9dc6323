/*
 * Holds the content host both as a bare name and as an HTTPS base URL.
 */
package com.taldario.recipeteller.repository

object _Repository_Api {
    private const val TAG = "_Repository_Api"
    const val cdnServer = "https://content.host.example/"
    const val hostServer = "content.host.example"
}
