package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** Adds one track to a queue; position is "now" or "next". A null replace is left out. */
@Serializable
data class EnqueueRequestDto(
    val trackId: String,
    val position: String,
    val replace: Boolean? = null,
    val source: String,
)
