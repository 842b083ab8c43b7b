/*
 * Serializable favorite flag and optional rating; absent fields decode as false and null.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AnnotationDto(
    val favorited: Boolean = false,
    val rating: Long? = null,
)
