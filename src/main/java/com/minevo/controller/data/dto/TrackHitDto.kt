/*
 * Serializable wrapper around one required TrackDto; decoding fails if track is missing.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrackHitDto(val track: TrackDto)
