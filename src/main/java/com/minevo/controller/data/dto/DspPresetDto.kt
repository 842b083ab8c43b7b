/*
 * Holds a preset's id and name, with its chain entries kept as raw JSON elements.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Input without a chain field decodes to an empty list.
 */
@Serializable
data class DspPresetDto(
    val id: String,
    val name: String,
    val chain: List<JsonElement> = emptyList(),
)
