package com.taldario.common

/**
 * Total is passed in separately; nothing here checks it against the NGrams size.
 */
data class NgramData(
    val NGrams: Map<String, Boolean>,
    val Total: Int
)
