package com.minevo.controller.ui.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.data.dto.ZoneQualityDto
import com.minevo.controller.data.dto.ZoneQualityRequestDto
import com.minevo.controller.ui.appViewModel
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.theme.EdgeToEdgeTopBar
import com.minevo.controller.ui.theme.LocalAppColors

/** Backend mode constant — `'original'` leaves the stream untranscoded. */
private const val ORIGINAL = "original"

/** Backend mode constant — `'transcode'` encodes to the user choices. */
private const val TRANSCODE = "transcode"

/** Suggested bitrates (kbps) for lossy formats. */
internal val BITRATES = listOf("128", "192", "256", "320")

/** Sample-rate suggestions (Hz). */
internal val SAMPLE_RATES = listOf("44100", "48000", "88200", "96000", "176400", "192000")

/**
 * Copies the stored state verbatim, with nulls becoming empty strings. No check is made against
 * the reported formats, and an unknown mode passes through unchanged.
 */
internal fun rawDraftOf(dto: ZoneQualityDto): QualityDraft =
    QualityDraft(
        mode = dto.mode,
        format = dto.format ?: "",
        maxBitrate = dto.maxBitrate?.toString() ?: "",
        sampleRate = dto.sampleRate?.toString() ?: "",
    )

/** Seeds the editable draft from the server state. A stored format the
 *  device no longer reports is replaced by the first reported one (or
 *  cleared when there is none) so the form can't be saved in an invalid
 *  shape. Opus gets a default bitrate when without one. */
internal fun draftOf(
    dto: ZoneQualityDto,
    formats: List<String>,
): QualityDraft {
    val base = rawDraftOf(dto)
    // Any mode other than transcode keeps its stored fields untouched. Switching back to transcode
    // later then shows them again.
    if (base.mode != TRANSCODE) return base
    // A stored format is kept only if the device still reports it. Otherwise the first reported
    // format is used, and an empty list gives "".
    val format = base.format.takeIf { it in formats } ?: formats.firstOrNull() ?: ""
    var next = base.copy(format = format)
    // toLongOrNull is null for "" or non-numeric text, so opus without a usable bitrate gets "128"
    // from BITRATES.first().
    if (format == "opus" && next.maxBitrate.toLongOrNull() == null) {
        next = next.copy(maxBitrate = BITRATES.first())
    }
    return next
}

/** Maps the draft to a request: original → no options; transcode →
 *  chosen format + bitrate for opus + optional sample rate. A format the
 *  device doesn't report is dropped, and the bitrate is dropped unless
 *  the format is opus. */
internal fun requestOf(
    draft: QualityDraft,
    formats: List<String>,
): ZoneQualityRequestDto {
    // Every mode other than transcode, including an unrecognised one, is sent as original with no
    // options.
    if (draft.mode != TRANSCODE) return ZoneQualityRequestDto(ORIGINAL)
    // Null when the draft format isn't reported, so an empty draft format is sent as no format.
    val format = draft.format.takeIf { it in formats }
    // A bitrate left over from opus is dropped once another format is chosen.
    val bitrate = if (format == "opus") draft.maxBitrate.toLongOrNull() else null
    // An empty or non-numeric sample rate becomes null, so no rate is sent.
    val sampleRate = draft.sampleRate.toLongOrNull()
    return ZoneQualityRequestDto(TRANSCODE, format = format, maxBitrate = bitrate, sampleRate = sampleRate)
}

@Composable
fun ZoneQualityScreen(onBack: () -> Unit) {
    val container = LocalContainer.current
    val vm = appViewModel { ZoneQualityViewModel(container) }
    val qualityState = vm.state.collectAsState()
    val state by qualityState
    val c = LocalAppColors.current
    // Transcoding is only possible when the device reports at least one format.
    val transcodeOff = state.formats.isEmpty()

    // Kept in a separate effect from the event collection, so load never waits behind collect,
    // which suspends while the flow is active. Both start once when the screen enters composition.
    LaunchedEffect(Unit) { vm.load() }
    LaunchedEffect(Unit) {
        container.events.topics.collect { event -> if (event.topic == "zone.updated") vm.reloadIfClean() }
    }

    Scaffold(
        topBar = {
            EdgeToEdgeTopBar {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            }
        },
        containerColor = c.background,
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            state.error?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Shown only while loading before any saved request exists. Later reloads keep the
            // form visible, with the chips disabled through state.loading.
            if (state.loading && state.savedRequest == null) {
                Text(
                    text = stringResource(R.string.media_loading),
                    color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Text(
                text = stringResource(R.string.quality_zone, state.zoneName),
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Section(stringResource(R.string.quality_pcm_heading)) {
                ZoneQualityForm(vm, transcodeOff, c, qualityState)
            }
        }
    }
}

/** Renders a sample-rate chip without a trailing `.0`
 *  (`48000` → `48`, `176400` → `176.4`). */
internal fun kHzLabel(value: String): String {
    // toLong throws on non-numeric text, so this is meant only for the SAMPLE_RATES entries. For
    // example, 88200 gives 88.2.
    val kHz = value.toLong() / 1000.0
    // A whole kHz value is printed without the ".0" that Double.toString would add, so 44100 gives
    // 44.1 and 96000 gives 96.
    return if (kHz % 1.0 == 0.0) kHz.toInt().toString() else kHz.toString()
}

/**
 * Chip row for the zone quality screen. Selected chip uses the
 * `primaryContainer` tint; chip labels are limited to a single line.
 * The actual horizontal scroll is handled here.
 */
@Composable
fun ChipRow(
    label: String?,
    options: List<Pair<String, String>>,
    selected: String,
    enabled: Boolean,
    disabledValue: String? = null,
    onSelect: (String) -> Unit,
) {
    val colors = LocalAppColors.current
    label?.let {
        Text(
            text = it,
            style = MaterialTheme.typography.labelSmall,
            color = colors.onSurfaceVariant,
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for ((value, text) in options) {
            // Selection is plain string equality with the draft, so "" or a value not in options
            // leaves no chip selected.
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = {
                    Text(
                        text = text,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                },
                enabled = enabled && value != disabledValue,
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = colors.primaryContainer,
                ),
            )
        }
    }
}
