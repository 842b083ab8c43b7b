/*
 * Serializable track audio format; absent fields decode as null, except dsd, which defaults to
 * false.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrackFormatDto(
    val container: String? = null,
    val sampleRate: Long? = null,
    val bitDepth: Long? = null,
    val channels: Long? = null,
    val bitrateBps: Long? = null,
    val dsd: Boolean = false,
)
