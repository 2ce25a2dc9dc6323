/*
 * Mutable data record of five string fields, serialized with kotlinx.serialization.
 */
package com.taldario.recipeteller.repository_structs

import kotlinx.serialization.Serializable

/**
 * When decoding, rif_ricetta and titolo must be present; missing fields default to empty strings.
 */
@Serializable
data class GalleryNews(
    var value:String = "",
    var rif_ricetta:String,
    var titolo:String,
    var foto:String = "",
    var s3_image:String = ""
)
