package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Every extended-settings field is optional; `label` is top-level (same tier as
 * mode/dsd/upsample).
 */
@Serializable
data class SetOutputSettingsDto(
    val device: String,
    val mode: String? = null,
    val dsd: String? = null,
    val upsample: UpsampleDto? = null,
    val dsdUpsample: UpsampleDto? = null,
    val pcmToDsd: PcmToDsdDto? = null,
    val volumeMode: String? = null,
    val label: String? = null,
    val activate: Boolean = false,
)
