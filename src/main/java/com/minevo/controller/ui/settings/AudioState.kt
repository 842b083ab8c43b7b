package com.minevo.controller.ui.settings

import com.minevo.controller.data.dto.EndpointDto
import com.minevo.controller.data.dto.OutputSettingsDto
import com.minevo.controller.data.dto.SetOutputSettingsDto

/** Audio tuning for one zone + its member endpoints. */
data class AudioState(
    val zoneName: String = "",
    val endpoints: List<EndpointDto> = emptyList(),
    val endpoint: EndpointDto? = null,
    val rows: List<OutputSettingsDto> = emptyList(),
    val device: String = "",
    val draft: OutputDraft = OutputDraft(),
    val saved: SetOutputSettingsDto? = null,
    val dsdModes: List<String> = emptyList(),
    val pcm: RateRow = RateRow(),
    val dsdRow: RateRow = RateRow(),
    val convertOrders: List<Long> = emptyList(),
    val loading: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
)
