package com.taldario.common

/**
 * One matched Result, tagged with the doc and col it came from.
 */
data class MatchesListSplittedResults(
    val doc: String,
    val col: String,
    val match: Result
)
