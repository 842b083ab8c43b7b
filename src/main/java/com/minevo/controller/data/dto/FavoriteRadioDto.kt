package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Only stationUuid and name are required when decoding; any other missing field takes its default.
 */
@Serializable
data class FavoriteRadioDto(
    val stationUuid: String,
    val name: String,
    val codec: String = "",
    val bitrate: Long = 0,
    val favicon: String? = null,
    val addedAt: String = ""
)
