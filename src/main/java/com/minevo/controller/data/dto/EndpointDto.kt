package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * A single registered audio sink. Only `id` and `name` are required on the
 * wire; every other field falls back to its default when absent.
 */
@Serializable
data class EndpointDto(
    val id: String,
    val name: String,
    val transport: String = "loopback",
    val protoVersion: Int = 0,
    val capabilities: List<String> = emptyList(),
    val outputs: List<OutputInfoDto> = emptyList(),
    val dsd: String? = null,
    val arrival: AudioFormatDto? = null,
    val state: String? = null,
    val lastSeenAt: String? = null,
)
