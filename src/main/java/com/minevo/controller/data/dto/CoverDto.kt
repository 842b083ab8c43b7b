/*
 * Serializable cover image; id and url are required, size and color decode as null when absent.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CoverDto(
    val id: String,
    val url: String,
    val width: Long? = null,
    val height: Long? = null,
    val dominantColor: String? = null,
    val role: String = "",
    val source: String = "",
)
