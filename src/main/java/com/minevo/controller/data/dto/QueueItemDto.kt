package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** One entry of a zone queue; [position] orders the queue. */
@Serializable
data class QueueItemDto(
    val id: String,
    val trackId: String = "",
    val position: Long = 0,
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val durationMs: Long? = null,
    val cover: CoverDto? = null,
)
