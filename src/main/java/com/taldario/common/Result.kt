/*
 * Pairs a Double score with a String match; equality compares both fields.
 */
package com.taldario.common

data class Result(
    val score: Double,
    val match: String
)
