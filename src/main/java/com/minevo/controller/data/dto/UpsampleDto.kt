/*
 * Serializable holder that pairs a Long hz value with a filter string.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpsampleDto(val hz: Long, val filter: String)
