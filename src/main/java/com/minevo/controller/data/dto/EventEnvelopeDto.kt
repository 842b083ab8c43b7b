package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/** Topic/event envelope; only `topic` is required. */
@Serializable
data class EventEnvelopeDto(
    val seq: Long = 0,
    val ts: String = "",
    val topic: String,
    val payload: JsonElement = JsonNull,
)
