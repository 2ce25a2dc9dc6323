/*
 * Two constants with no fields or behaviour, declared OFFLINE first.
 */
package com.taldario.recipeteller.repository

/**
 * Where _Repository takes its data from: the device or the server.
 */
enum class _Repository_Type {
    OFFLINE,
    NETWORK
}
