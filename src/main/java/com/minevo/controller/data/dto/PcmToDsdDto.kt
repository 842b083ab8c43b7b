package com.minevo.controller.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// Filters
// ---------------------------------------------------------------------------

/**
 * PCM-to-DSD conversion filter settings.
 */

@Serializable
data class PcmToDsdDto(
    @SerialName("order")  val order: Long,
    @SerialName("filter") val filter: String,
)
