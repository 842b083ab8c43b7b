/*
 * Describes one library root path, with its enabled flag, scan timestamps, filesystem traits and
 * file counts.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Only id and path are required when decoding; any omitted field takes its default.
 */
@Serializable
data class LibraryPathDto(
    val id: String,
    val path: String,
    val enabled: Boolean = true,
    val addedAt: String = "",
    val lastScanAt: String? = null,
    val lastScanStartedAt: String? = null,
    val fsCaseSensitive: Boolean = false,
    /** null = unknown. */
    val rootAccessible: Boolean? = null,
    val files: Long = 0,
    val missingFiles: Long = 0,
)
