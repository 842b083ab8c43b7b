/*
 * Serializable country entry where name must be present and stationCount decodes as zero when
 * absent.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class RadioCountryDto(
    val name: String,
    val stationCount: Long = 0L
)
