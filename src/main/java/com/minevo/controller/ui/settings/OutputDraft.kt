package com.minevo.controller.ui.settings

/** Editable DAC output config. */
data class OutputDraft(
    val mode: String = "",
    val dsd: String = "",
    val rate: String = "",
    val filter: String = "",
    val dsdRate: String = "",
    val dsdFilter: String = "",
    val convert: String = "",
    val convertFilter: String = "",
    val volumeMode: String = "",
    val label: String = "",
)
