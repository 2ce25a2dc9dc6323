/*
 * Pairs a token with mutable lists of results grouped under string keys.
 */
package com.taldario.common

data class MatchesListSplitted(
    val token : String,
    val results : MutableMap<String, MutableList<MatchesListSplittedResults>>
)
