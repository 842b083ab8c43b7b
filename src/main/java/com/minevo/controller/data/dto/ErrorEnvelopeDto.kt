package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** Error envelope: `{ "error": { ... } }`. */
@Serializable
internal data class ErrorEnvelopeDto(
    val error: ErrorBodyDto,
)
