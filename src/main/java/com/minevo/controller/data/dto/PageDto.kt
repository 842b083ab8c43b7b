package com.minevo.controller.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Generic page wrapper for paginated endpoints.
 *
 * Wire format:
 * ```json
 * { "items": [...], "nextCursor": "<string>" }
 * ```
 */
@Serializable
data class PageDto<T>(
    @SerialName("items") val items: List<T> = listOf(),
    @SerialName("nextCursor") val nextCursor: String? = null,
)
