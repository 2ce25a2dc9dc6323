package com.taldario.common

data class MatchesListSplitted(
    val Token : String,
    val Results : Map<String, List<MatchesListSplittedResults>>
)
