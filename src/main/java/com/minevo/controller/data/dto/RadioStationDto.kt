package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** A radio catalogue station; also the body that tunes a zone to it. */
@Serializable
data class RadioStationDto(
    val stationUuid: String,
    val name: String,
    val codec: String = "",
    val bitrate: Long = 0,
    val favicon: String? = null,
    val country: String? = null,
)
