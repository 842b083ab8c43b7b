package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** A subdirectory in a [FsDirDto] listing. */
@Serializable
data class FsEntryDto(val path: String, val name: String)
