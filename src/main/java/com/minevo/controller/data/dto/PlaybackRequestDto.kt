/*
 * Serializable playback request: a required command string plus optional fields that default to
 * null when omitted.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackRequestDto(
    val command: String,
    val positionMs: Long? = null,
    val itemId: String? = null,
    val mode: String? = null,
    val shuffle: Boolean? = null,
)
