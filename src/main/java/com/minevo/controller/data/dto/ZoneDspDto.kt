package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Per-zone DSP. `chain` is an ordered list of filters, kept as raw
 * [JsonElement] values.
 */
@Serializable
data class ZoneDspDto(
    val enabled: Boolean = false,
    val presetId: String? = null,
    val chain: List<JsonElement> = emptyList(),
    val volume: Float = 1.0f,
    val normalization: NormalizationPolicyDto = NormalizationPolicyDto(),
    val updatedAt: String? = null,
)
