package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

// One page of radio station results.
@Serializable
data class RadioStationsPageDto(
    val stations: List<RadioStationDto> = emptyList(),
    val total: Long = 0,
    val partial: Boolean = false,
    val nextOffset: Long? = null,
)
