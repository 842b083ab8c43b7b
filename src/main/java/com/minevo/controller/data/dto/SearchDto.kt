/*
 * Groups search hits into separate artist, album and track lists for serialization.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Empty-list defaults let decoding succeed when a category's key is absent.
 */
@Serializable
data class SearchDto(
    val artists: List<ArtistHitDto> = emptyList(),
    val albums: List<AlbumHitDto> = emptyList(),
    val tracks: List<TrackHitDto> = emptyList(),
)
