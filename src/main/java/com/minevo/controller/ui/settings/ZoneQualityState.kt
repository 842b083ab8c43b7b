/*
 * Holds one zone's quality draft, its last saved request and time, the format choices, and the
 * loading, busy and error flags.
 */
package com.minevo.controller.ui.settings

import com.minevo.controller.data.dto.ZoneQualityRequestDto

data class ZoneQualityState(
    val zoneName: String = "",
    val draft: QualityDraft = QualityDraft(),
    val savedAt: String? = null,
    val savedRequest: ZoneQualityRequestDto? = null,
    val formats: List<String> = emptyList(),
    val loading: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
)
