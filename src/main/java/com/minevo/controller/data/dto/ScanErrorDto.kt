/*
 * Serializable record of one scan error, linked to its scan job by scanJobId.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding needs only id; absent fields take defaults, with lost true and resolvedAt null.
 */
@Serializable
data class ScanErrorDto(
    val id: String,
    val scanJobId: String = "",
    val path: String = "",
    val kind: String = "",
    val message: String = "",
    val createdAt: String = "",
    val lost: Boolean = true,
    val resolvedAt: String? = null,
)
