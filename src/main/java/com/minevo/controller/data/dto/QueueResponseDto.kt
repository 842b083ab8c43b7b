/*
 * Serializable response pairing queue items with player state; missing fields decode as an empty
 * list and default state.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class QueueResponseDto(
    val items: List<QueueItemDto> = emptyList(),
    val state: PlayerStateDto = PlayerStateDto()
)
