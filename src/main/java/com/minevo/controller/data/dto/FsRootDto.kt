/*
 * Serializable description of one filesystem root; decoding requires only path, and other fields
 * fall back to defaults.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FsRootDto(
    val path: String,
    val label: String? = null,
    val kind: String = "",
    val accessible: Boolean? = null,
)
