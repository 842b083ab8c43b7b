package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** One server directory listing; [truncated] when the server cut it short. */
@Serializable
data class FsDirDto(
    val path: String = "",
    val entries: List<FsEntryDto> = emptyList(),
    val truncated: Boolean = false,
)
