/*
 * Serializable playlist entry linking an id to a track; position decodes as 0 when absent.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistItemDto(
    val id: String,
    val position: Long = 0L,
    val track: TrackDto,
)
