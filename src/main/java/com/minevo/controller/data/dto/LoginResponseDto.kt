/*
 * Serializable login result holding the session, token and user; when decoding, a missing
 * tokenType, audience or timestamp takes its default.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponseDto(
    val sessionId: String,
    val token: String,
    val tokenType: String = "Bearer",
    val audience: String = "native",
    val issuedAt: String = "",
    val expiresAt: String = "",
    val user: UserDto
)
