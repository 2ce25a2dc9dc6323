/*
 * Holds a serializable list of categories, defines a fixed default list of eight, and adds lookup
 * and size helpers on any list.
 */
package com.taldario.structs

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesListStruct(
    var data: List<CategorieStruct>
)

/**
 * Top-level var, so any code may swap in a different list; entries keep this order.
 */
var mainCategories: CategoriesListStruct = CategoriesListStruct(
    listOf(
        CategorieStruct(
            "antipasti",
            "Antipasti",
            "antipasti.png"
        ),
        CategorieStruct(
            "primi",
            "Primi",
            "primi.png"
        ),
        CategorieStruct(
            "secondi",
            "Secondi",
            "secondi.png"
        ),
        CategorieStruct(
            "dolci",
            "Dolci",
            "dolci.png"
        ),
        CategorieStruct(
            "pane e pizze",
            "Pane, pizze e torte salate",
            "pizza.png"
        ),
        CategorieStruct(
            "contorni",
            "Contorni",
            "contorni.png"
        ),
        CategorieStruct(
            "vegan",
            "Vegan",
            "vegan.png"
        ),
        CategorieStruct(
            "salse",
            "Salse",
            "salse.png"
        ),
    )
)

/**
 * getOrNull gives null for negative or too-large indices, so get(8) on mainCategories returns the
 * first entry; an empty list throws instead.
 */
fun CategoriesListStruct.get(index: Int) : CategorieStruct {
    return data.getOrNull(index) ?: data[0]
}

fun CategoriesListStruct.size() : Int {
    return data.size
}
