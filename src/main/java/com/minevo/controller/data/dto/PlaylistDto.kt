/*
 * Serializable playlist summary where only id and name are required; every other field falls back
 * to its default when missing.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistDto(
    val id: String,
    val name: String,
    val description: String? = null,
    val kind: String = "",
    val items: Long = 0,
    val cover: CoverDto? = null,
)
