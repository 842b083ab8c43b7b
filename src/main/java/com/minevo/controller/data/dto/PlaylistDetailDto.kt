/*
 * Bundles a playlist with its items; absent items decode as an empty list.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistDetailDto(
    val playlist: PlaylistDto,
    val items: List<PlaylistItemDto> = emptyList(),
)
