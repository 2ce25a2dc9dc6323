/*
 * Adds helpers that parse difficulty and build a sized image URL for a row.
 */
package com.taldario.recipeteller

fun SectionHomeRow.getDifficulty(): Int {
    return this.difficulty.toInt()
}

fun SectionHomeRow.getImageForSize(size: String): String {

    val image =  this.image.replace("s3://", "")
    return "https://images.example/v1/ricette_parlanti/s3/${image}_big.jpg/get/${size}.jpg"
}
