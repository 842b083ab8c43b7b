/*
 * Holds album metadata that is read and written with kotlinx.serialization, with an optional
 * nested cover.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; any omitted field takes its default, so compilation becomes
 * false and trackCount becomes zero.
 */
@Serializable
data class AlbumDto(
    val id: String,
    val title: String? = null,
    val artistId: String? = null,
    val artist: String? = null,
    val releaseDate: String? = null,
    val originalDate: String? = null,
    val genre: String? = null,
    val label: String? = null,
    val catalogNumber: String? = null,
    val compilation: Boolean = false,
    val discTotal: Long? = null,
    val mbid: String? = null,
    val trackCount: Long = 0,
    val durationMs: Long? = null,
    val cover: CoverDto? = null
)
