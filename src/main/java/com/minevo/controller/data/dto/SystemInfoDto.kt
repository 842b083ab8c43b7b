/*
 * Holds a system's name, versions and supported transcode, DSD and upsampling options; every list
 * defaults to empty, so input without those keys still decodes.
 */
package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/**
 * name, version and apiVersion have no defaults, so decoding fails if any of them is missing.
 */
@Serializable
data class SystemInfoDto(
    val name: String,
    val version: String,
    val apiVersion: String,
    val transcodeFormats: List<String> = emptyList(),
    val dsdModes: List<String> = emptyList(),
    val upsampleRates: List<Long> = emptyList(),
    val upsampleFilters: List<String> = emptyList(),
    val dsdUpsampleRates: List<Long> = emptyList(),
    val dsdUpsampleFilters: List<String> = emptyList(),
    val dsdConvertOrders: List<Long> = emptyList()
)
