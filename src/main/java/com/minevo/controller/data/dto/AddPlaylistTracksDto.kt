/*
 * Kotlinx-serializable wrapper that holds a list of track ids under trackIds.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable data class AddPlaylistTracksDto(val trackIds: List<String>)
