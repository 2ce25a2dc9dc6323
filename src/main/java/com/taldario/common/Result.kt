package com.taldario.common

data class Result(
    val Score: Double,
    val Match: String
)
