package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * An artist entry. Only `id` is required; every other field falls back to
 * `null` or `0` when it is missing.
 */
@Serializable
data class ArtistDto(
    val id: String,
    val name: String? = null,
    val sentinel: String? = null,
    val mbid: String? = null,
    val albums: Long = 0,
    val tracks: Long = 0,
    val appearances: Long = 0,
    val cover: CoverDto? = null,
)
