/*
 * Kotlinx-serializable wrapper that nests a single AlbumDto under an album field.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable data class AlbumHitDto(val album: AlbumDto)
