package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** Wrapper of a single folder. */
@Serializable
data class FolderDetailDto(val folder: FolderDto)
