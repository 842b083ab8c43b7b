/*
 * Serializable zone record; kind and endpoints fall back to defaults when omitted.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ZoneDto(
    val id: String,
    val name: String,
    val kind: String = "network",
    val endpoints: List<EndpointDto> = emptyList(),
)
