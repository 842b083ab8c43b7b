/*
 * Holds one scan job's status, timestamps and file counters as a record that kotlinx.serialization
 * can read and write.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; any missing property takes its default, such as an empty
 * state, a null target or zero counts.
 */
@Serializable
data class ScanJobDto(
    val id: String,
    val libraryPathId: String? = null,
    val state: String = "",
    val phase: String = "",
    val mode: String = "",
    val target: String? = null,
    val startedAt: String = "",
    val finishedAt: String? = null,
    val filesSeen: Long = 0,
    val filesChanged: Long = 0,
    val filesTotal: Long = 0,
    val errors: Long = 0,
    val changesDetected: Boolean = false,
)
