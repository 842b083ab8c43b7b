/*
 * Serializable user record holding an id, a username and creation-time text.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(val id: String, val username: String, val createdAt: String = "")
