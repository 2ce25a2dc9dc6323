package com.taldario.common

/**
 * total is passed in separately; nothing here checks it against the nGrams size.
 */
data class NgramData(
    val nGrams: Map<String, Boolean>,
    val total: Int
)
