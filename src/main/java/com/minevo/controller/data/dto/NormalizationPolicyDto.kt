/*
 * Serializable normalization settings; absent fields decode to mode "off" and preAmpDb 0.0.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class NormalizationPolicyDto(
    val mode: String = "off",
    val preAmpDb: Float = 0.0f,
)
