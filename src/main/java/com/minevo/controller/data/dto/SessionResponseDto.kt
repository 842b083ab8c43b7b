/*
 * Serializable session payload pairing a user with its session id.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding requires only user and sessionId; absent fields take their defaults.
 */
@Serializable
data class SessionResponseDto(
    val user: UserDto,
    val sessionId: String,
    val audience: String = "native",
    val issuedAt: String = "",
    val expiresAt: String? = null,
    val clientAgent: String? = null,
    val clientAddress: String? = null
)
