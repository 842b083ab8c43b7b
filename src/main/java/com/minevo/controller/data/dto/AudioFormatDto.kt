/*
 * Serializable audio format; missing fields decode as zero, or pcm for sampleFormat.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AudioFormatDto(
    val rate: Long = 0,
    val bits: Int = 0,
    val channels: Int = 0,
    val sampleFormat: String = "pcm",
)
