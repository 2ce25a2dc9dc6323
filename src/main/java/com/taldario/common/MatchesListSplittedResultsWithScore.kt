package com.taldario.common

/**
 * Score is mutable, so it can be adjusted after the entry is built.
 */
data class MatchesListSplittedResultsWithScore(
    val Doc: String,
    var Score: Double
)
