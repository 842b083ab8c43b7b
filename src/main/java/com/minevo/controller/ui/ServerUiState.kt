package com.minevo.controller.ui

import com.minevo.controller.data.dto.SystemInfoDto
import com.minevo.controller.net.ApiError
import com.minevo.controller.net.DiscoveredServer

/** Server address picker screen state. */
data class ServerUiState(
    val address: String = "",
    val checking: Boolean = false,
    val invalidAddress: Boolean = false,
    val system: SystemInfoDto? = null,
    val error: ApiError? = null,
    val discovered: List<DiscoveredServer> = emptyList(),
    val searching: Boolean = true,
)
