/*
 * Immutable value holding nullable DSP settings, a preset list, loading, busy and error flags, and
 * a name draft defaulting to empty.
 */
package com.minevo.controller.ui.settings

import com.minevo.controller.data.dto.DspPresetDto
import com.minevo.controller.data.dto.ZoneDspDto

data class MixerState(
    val dsp: ZoneDspDto? = null,
    val presets: List<DspPresetDto> = emptyList(),
    val loading: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
    val draftName: String = "",
)
