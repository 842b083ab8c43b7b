package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * A single hit that wraps one required [ArtistDto].
 */
@Serializable
data class ArtistHitDto(
    val artist: ArtistDto,
)
