/*
 * Serializable mutable record holding three strings per category: rif, title and image.
 */
package com.taldario.structs

import kotlinx.serialization.Serializable

@Serializable
data class CategorieStruct(
    var rif: String,
    var title: String,
    var image: String
)
