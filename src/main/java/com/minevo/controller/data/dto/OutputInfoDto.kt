/*
 * Serializable description of one output; only name is required when decoding, and every other
 * field falls back to its default, such as api "host".
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class OutputInfoDto(
    val name: String,
    val description: String = "",
    val api: String = "host",
    val driver: String? = null,
    val isDefault: Boolean = false,
    val openModes: List<String> = emptyList(),
    val dsdStrategies: List<String> = emptyList(),
)
