/*
 * Serializable radio tag pairing a name with its station count.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * A missing stationCount decodes as 0, but name is required.
 */
@Serializable
data class RadioTagDto(
    val name: String,
    val stationCount: Long = 0,
)
