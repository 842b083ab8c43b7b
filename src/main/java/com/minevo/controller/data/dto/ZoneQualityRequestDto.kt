/*
 * Serializable payload with a required mode and three optional, null-defaulted settings.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ZoneQualityRequestDto(
    val mode: String,
    val format: String? = null,
    val maxBitrate: Long? = null,
    val sampleRate: Long? = null,
)
