/*
 * Serializable mode with optional format, dsd, maxBitrate and sampleRate; every field has a
 * default, so input may omit any.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AppliedQualityDto(
    val mode: String = "",
    val format: String? = null,
    val dsd: String? = null,
    val maxBitrate: Long? = null,
    val sampleRate: Long? = null,
)
