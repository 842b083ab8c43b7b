/*
 * Renders a zone's playback quality form from a ZoneQualityState and sends every chip choice to
 * the view model, which updates the draft that the next recomposition reads. The mode row always
 * shows. The format and sample-rate rows appear only while the draft mode is "transcode", and the
 * bitrate row appears only when the format is also "opus". Every control is disabled while the
 * state is busy. Save compares the request built from the draft and the known formats with the
 * last saved request, so it stays off until something actually differs.
 */
package com.minevo.controller.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.minevo.controller.R
import com.minevo.controller.ui.theme.AppColorScheme

/**
 * Save stays disabled while savedRequest is null.
 */
@Composable
internal fun ZoneQualityForm(
    vm: ZoneQualityViewModel,
    transcodeOff: Boolean,
    colors: AppColorScheme,
    state: State<ZoneQualityState>,
) {
        // Reading through the delegate makes this form recompose whenever the state changes.
        val s by state
        // When transcodeOff is set, "transcode" is passed as the disabled value, so only
        // "original" stays selectable and the note below gives the reason.
        ChipRow(
            null,
            listOf("original" to stringResource(R.string.quality_mode_original),
                "transcode" to stringResource(R.string.quality_mode_transcode)),
            s.draft.mode, enabled = !s.busy,
            disabledValue = if (transcodeOff) "transcode" else null,
        ) { v -> vm.setMode(v) }
        if (transcodeOff) {
            Text(stringResource(R.string.quality_no_transcode),
                style = MaterialTheme.typography.labelSmall, color = colors.onSurfaceVariant)
        }
        if (s.draft.mode == "transcode") {
            val asSource = stringResource(R.string.quality_as_source)
            // Each format string is both the chip value and its label, so formats show exactly as
            // the state lists them.
            ChipRow(stringResource(R.string.quality_format),
                s.formats.map { it to it }, s.draft.format, enabled = !s.busy) { v -> vm.setFormat(v) }
            // The bitrate row appears only for opus; other formats show no bitrate choice.
            if (s.draft.format == "opus") {
                // Bitrates use the same value-as-label mapping, taken from BITRATES.
                ChipRow(stringResource(R.string.quality_bitrate),
                    BITRATES.map { it to it }, s.draft.maxBitrate, enabled = !s.busy) { v -> vm.setBitrate(v) }
            }
            // The empty value stands for keeping the source sample rate, labelled with the "as
            // source" text; the other rates are shown through kHzLabel.
            ChipRow(stringResource(R.string.quality_sample_rate),
                listOf("" to asSource) + SAMPLE_RATES.map { it to kHzLabel(it) },
                s.draft.sampleRate, enabled = !s.busy) { v -> vm.setSampleRate(v) }
        }
        // This line shows in every mode, both below the choices and above the Save button.
        Text(stringResource(R.string.quality_next_track),
            style = MaterialTheme.typography.labelSmall, color = colors.onSurfaceVariant)
        // Guardar solo si hay cambios pendientes.
        MediaButton(stringResource(R.string.quality_save),
            enabled = s.savedRequest != null &&
                requestOf(s.draft, s.formats) != s.savedRequest && !s.busy,
            modifier = Modifier.fillMaxWidth()) { vm.save() }
        // Trims a timestamp like yyyy-MM-ddTHH:mm:ss… to its first 16 characters and swaps the T
        // for a space, giving "yyyy-MM-dd HH:mm".
        s.savedAt?.let {
            Text(stringResource(R.string.quality_saved, it.take(16).replace("T", " ")),
                style = MaterialTheme.typography.labelSmall, color = colors.slate500)
        }
}
