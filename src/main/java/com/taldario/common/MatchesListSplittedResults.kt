package com.taldario.common

/**
 * One matched Result, tagged with the Doc and Col it came from.
 */
data class MatchesListSplittedResults(
    val Doc: String,
    val Col: String,
    val Match: Result
)
