package com.minevo.controller.ui.settings

/** Editable zone quality selection. */
data class QualityDraft(
    val mode: String = "original",
    val format: String = "",
    val maxBitrate: String = "",
    val sampleRate: String = "",
)
