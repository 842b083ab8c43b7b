/*
 * Serializable quality settings; mode defaults to original, and the other fields default to null
 * when missing.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ZoneQualityDto(
    val mode: String = "original",
    val format: String? = null,
    val maxBitrate: Long? = null,
    val sampleRate: Long? = null,
    val updatedAt: String? = null,
)
