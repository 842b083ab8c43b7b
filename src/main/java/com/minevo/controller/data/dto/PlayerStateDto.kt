/*
 * Serializable player state; omitted fields default to stopped status, zero position, repeat off
 * and shuffle off.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStateDto(
    val currentItemId: String? = null,
    val positionMs: Long = 0,
    val status: String = "stopped",
    val repeat: String = "off",
    val shuffle: Boolean = false,
)
