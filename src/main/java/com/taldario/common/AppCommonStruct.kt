/*
 * Derives an ordered list of section keys and image URLs from a recipe detail's data fields.
 */
package com.taldario.common

fun ReceipeDetailDataStruct.buildDetailList() : List<String> {
    return mutableListOf<String>().apply {
        add("image")
        add("nextprev")
        add("title")
        add("detailButtons")
        add("ingredienti")
        add("steps")
        // Adds one key per entry of descrizione, so three entries add step-0 to step-2 before
        // "similar", and an empty list adds none.
        this@buildDetailList.data.descrizione.indices.forEach { idx ->
            add("step-$idx")
        }
        add("similar")
    }
}

fun ReceipeDetailDataStructData.getImage(format : String) : String {
    return "https://cloudimage.example/v1/ricette/s3/app.ricette/images/${s3_image}/${foto}_big.jpg/get/$format"
}

fun ReceipeDetailDataStruct.getImage() : String {
    return "https://cloudimage.example/v1/ricette/s3/app.ricette/images/${data.s3_image}/${data.foto}_big.jpg/get/720x540.webp"
}
