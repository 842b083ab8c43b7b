/*
 * Describes one folder as a serializable value, where only id and name must be supplied.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * When input omits a field that has a default, decoding fills in that default; a missing cover
 * becomes null.
 */
@Serializable
data class FolderDto(
    val id: String,
    val name: String,
    val libraryPathId: String = "",
    val relativePath: String = "",
    val depth: Long = 0,
    val trackCount: Long = 0,
    val durationMs: Long = 0,
    val subfolderCount: Long = 0,
    val cover: CoverDto? = null
)
