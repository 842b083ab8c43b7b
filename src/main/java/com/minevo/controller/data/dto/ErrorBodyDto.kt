package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** Body of an error envelope. */
@Serializable
data class ErrorBodyDto(
    val code: String,
    val message: String = "",
    val retryable: Boolean = false,
    val requestId: String? = null,
)
