package com.taldario.common

/**
 * score is mutable, so it can be adjusted after the entry is built.
 */
data class MatchesListSplittedResultsWithScore(
    val doc: String,
    var score: Double
)
