package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * DTO d'une piste. Seul `id` est obligatoire ; les autres champs ont une valeur par défaut.
 */
@Serializable
data class TrackDto(
    val id: String,
    val title: String? = null,
    val albumId: String = "",
    val album: String? = null,
    val artistId: String = "",
    val artist: String? = null,
    val artistSentinel: String? = null,
    val artistRoles: List<String> = emptyList(),
    val trackNumber: Long? = null,
    val discNumber: Long? = null,
    val trackTotal: Long? = null,
    val discTotal: Long? = null,
    val durationMs: Long? = null,
    val work: String? = null,
    val movement: String? = null,
    val movementNumber: Long? = null,
    val mbid: String? = null,
    val mediaFileId: String? = null,
    val cover: CoverDto? = null,
    val format: TrackFormatDto? = null,
)
