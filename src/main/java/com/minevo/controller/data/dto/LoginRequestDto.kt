/*
 * Serializable login credentials; clientAgent may be omitted and then stays null.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestDto(
    val username: String,
    val password: String,
    val clientAgent: String? = null
)
