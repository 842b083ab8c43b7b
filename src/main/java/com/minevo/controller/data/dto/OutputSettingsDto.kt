/*
 * Holds one output device's settings as a kotlinx-serializable value, with upsampling and
 * PCM-to-DSD options in nested UpsampleDto and PcmToDsdDto values.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Only device is required when decoding; any other property may be absent and then defaults to
 * null, or to false for isActive.
 */
@Serializable
data class OutputSettingsDto(
    val device: String,
    val mode: String? = null,
    val dsd: String? = null,
    val upsample: UpsampleDto? = null,
    val dsdUpsample: UpsampleDto? = null,
    val pcmToDsd: PcmToDsdDto? = null,
    val volumeMode: String? = null,
    val label: String? = null,
    val isActive: Boolean = false
)
