package com.taldario.structs

import kotlinx.serialization.Serializable

/**
 * The data field has no default, so decoding without it fails.
 */
@Serializable
data class CategoriesListStruct(
    var data: List<CategorieStruct>
)
