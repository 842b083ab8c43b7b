/*
 * Serializable list of filesystem roots; a missing roots field decodes as an empty list.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FsRootsDto(
    val roots: List<FsRootDto> = emptyList(),
)
