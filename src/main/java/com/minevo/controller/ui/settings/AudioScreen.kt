/*
 * Renders the audio output settings screen, which lists the outputs of the picked endpoint and
 * opens an editor for one of them. Screen state comes from AudioViewModel's state flow, and every
 * user choice goes back through one of the view model's setters. Saved settings are per-device
 * rows keyed by deviceKey, and resolve falls back to the row with an empty key when a device has
 * no value of its own. The editor works on a string draft; requestOf turns it into the wire
 * request, and the screen compares that request with state.saved to decide whether Save is
 * enabled. The screen loads once on entry and calls reloadIfClean whenever an endpoint or zone
 * update event arrives.
 */
package com.minevo.controller.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.data.dto.OutputInfoDto
import com.minevo.controller.data.dto.OutputSettingsDto
import com.minevo.controller.data.dto.PcmToDsdDto
import com.minevo.controller.data.dto.SetOutputSettingsDto
import com.minevo.controller.data.dto.UpsampleDto
import com.minevo.controller.ui.appViewModel
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.theme.EdgeToEdgeTopBar
import com.minevo.controller.ui.theme.LocalAppColors
import java.util.Locale

/**
 * The DSD64 base rate. dsdFamily names any rate that is a power-of-two multiple of it, so
 * 5_644_800 (2×) becomes "DSD128".
 */
private const val DSD64_HERTZ = 2_822_400L

/**
 * The order here sets the order of the axis chips, and requestOf sends null for any draft axis not
 * in this list.
 */
private val DSD_AXES = listOf("native", "dop", "pcm")

/**
 * Open modes the screen knows. The order sets the chip order, and requestOf sends null for any
 * other mode.
 */
private val PATHS = listOf("shared", "exclusive")

/**
 * Volume modes that can be sent. Each one has a label in volumeLabel, and requestOf sends null for
 * any other value.
 */
private val VOLUME_MODES = listOf(
    "hardware",
    "software",
    "none",
)

/** Identity of a device: its api and name. */
internal fun deviceKey(entry: OutputInfoDto): String = "${entry.api}:${entry.name}"

/**
 * A blank description falls back to the device name. Otherwise the text before the first " at " is
 * kept, so "Speakers at hw:0" shows as "Speakers", and a description without " at " is shown
 * whole.
 */
private fun deviceLabel(entry: OutputInfoDto): String {
    val description = entry.description.trim()
    return if (description.isEmpty()) entry.name else description.substringBefore(" at ")
}

/** The row saved for exactly this device key, if any. */
internal fun rowOf(rows: List<OutputSettingsDto>, device: String): OutputSettingsDto? =
    rows.firstOrNull { it.device == device }

/** The device of the row the engine reports as active, or empty. */
internal fun activeDeviceKey(rows: List<OutputSettingsDto>): String =
    rows.firstOrNull { it.isActive }?.device ?: ""

/** One field, taken from this device's row, else from the device-blind row (empty key). */
internal fun <T> resolve(
    rows: List<OutputSettingsDto>,
    device: String,
    pick: (OutputSettingsDto) -> T?,
): T? = rowOf(rows, device)?.let(pick) ?: rowOf(rows, "")?.let(pick)

/** Which axis the output actually uses: the asked one (PCM when unset) if the
 *  device declares it or declares nothing; otherwise PCM when declared, else the
 *  first declared axis. */
internal fun honoredAxis(declared: List<String>, asked: String?): String {
    // An unset axis counts as a request for PCM.
    val wanted = asked ?: "pcm"
    // An empty declared list accepts any axis. Example: with declared [native, pcm], asking for
    // "dop" gives "pcm"; with declared [dop] and nothing asked, the result is "dop".
    return if (declared.isEmpty() || wanted in declared) {
        wanted
    } else if ("pcm" in declared) {
        "pcm"
    } else {
        // The declared list is not empty on this branch, so first() cannot throw.
        declared.first()
    }
}

/** The open mode shown for an axis: DoP forces exclusive when the device offers
 *  it; otherwise the recorded mode if offered, else the device's first mode. */
private fun pathFor(modes: List<String>, recorded: String?, axis: String): String {
    if (axis == "dop" && "exclusive" in modes) return "exclusive"
    // When the device offers no modes, the result is an empty string.
    return if (recorded != null && recorded in modes) recorded else modes.firstOrNull().orEmpty()
}

/**
 * The device's DSD strategies intersected with the server's modes, where an empty server list does
 * not restrict. The order follows DSD_AXES.
 */
private fun axisChoices(output: OutputInfoDto, serverAxes: List<String>): List<String> =
    DSD_AXES.filter { it in output.dsdStrategies && (serverAxes.isEmpty() || it in serverAxes) }

/**
 * Keeps only the known open modes the device lists, in PATHS order.
 */
private fun pathChoices(output: OutputInfoDto): List<String> =
    PATHS.filter { it in output.openModes }

/**
 * Every field becomes text, and a missing row or field becomes an empty string, which matches the
 * editor's "" unset option. Numbers become decimal strings so they match the option keys the
 * editor builds with toString().
 */
internal fun rawDraftOf(row: OutputSettingsDto?) = OutputDraft(
    mode = row?.mode.orEmpty(),
    dsd = row?.dsd.orEmpty(),
    rate = row?.upsample?.hz?.toString().orEmpty(),
    filter = row?.upsample?.filter.orEmpty(),
    dsdRate = row?.dsdUpsample?.hz?.toString().orEmpty(),
    dsdFilter = row?.dsdUpsample?.filter.orEmpty(),
    convert = row?.pcmToDsd?.order?.toString().orEmpty(),
    convertFilter = row?.pcmToDsd?.filter.orEmpty(),
    volumeMode = row?.volumeMode.orEmpty(),
    label = row?.label.orEmpty(),
)

/**
 * Returns null when the rate is not a positive number, when the row declares rates and this is not
 * one of them, or when no filter is left. Example: rate "96000" with filter "" and row filters
 * [soft, long] gives UpsampleDto(96000, "soft").
 */
private fun axisOf(rate: String, filter: String, row: RateRow): UpsampleDto? {
    // An empty draft field fails to parse here, so an unset rate sends no axis.
    val hz = rate.toLongOrNull()?.takeIf { it > 0 } ?: return null
    // An empty rate list in the row accepts any positive rate.
    if (row.rates.isNotEmpty() && hz !in row.rates) return null
    // A filter the row does not declare is replaced by the first one it does.
    val safeFilter = if (row.filters.isEmpty() || filter in row.filters) filter else row.filters.first()
    // This is reached only when the row declares no filters and the draft filter is empty; the
    // axis is then dropped.
    return if (safeFilter.isEmpty()) null else UpsampleDto(hz, safeFilter)
}

/** The draft as a complete wire request; values outside the known choices become null. */
internal fun requestOf(device: String, draft: OutputDraft, state: AudioState, activate: Boolean = false): SetOutputSettingsDto =
    SetOutputSettingsDto(
        device = device,
        mode = draft.mode.takeIf { it in PATHS },
        dsd = draft.dsd.takeIf { it in DSD_AXES },
        upsample = axisOf(draft.rate, draft.filter, state.pcm),
        dsdUpsample = axisOf(draft.dsdRate, draft.dsdFilter, state.dsdRow),
        pcmToDsd = axisOf(draft.convert, draft.convertFilter, RateRow(state.convertOrders, state.dsdRow.filters))?.let {
            // The conversion order travels through axisOf as its hz value. It must therefore be
            // positive and in convertOrders, and it takes the DSD row's filters.
            PcmToDsdDto(order = it.hz, filter = it.filter)
        },
        volumeMode = draft.volumeMode.takeIf { it in VOLUME_MODES },
        label = draft.label.trim().ifEmpty { null },
        activate = activate,
    )

/**
 * The DSD family name comes first; the dsd flag labels DSD rates outside any family as plain
 * "DSD". Examples: 2_822_400 gives "DSD64 (2.82 MHz)", 96_000 gives "96 kHz", and 3_000_000 with
 * dsd gives "DSD (3 MHz)".
 */
private fun rateText(hz: Long, dsd: Boolean): String {
    val family = dsdFamily(hz) ?: if (dsd) "DSD" else null
    val rate = formatRate(hz)
    return if (family == null) rate else "$family ($rate)"
}

private fun dsdFamily(hz: Long): String? {
    // Only positive, exact multiples of the base can have a family name.
    if (hz <= 0 || hz % DSD64_HERTZ != 0L) return null
    val multiple = hz / DSD64_HERTZ
    // The bit test passes only for powers of two. A multiple of 4 gives 4 and 3 = 0, so the name
    // is "DSD256"; a multiple of 3 gives 3 and 2 = 2, so the result is null.
    return if (multiple and (multiple - 1) == 0L) "DSD${64 * multiple}" else null
}

private fun formatRate(hz: Long): String {
    val (value, unit) = when {
        hz >= 1_000_000L -> hz / 1_000_000.0 to "MHz"
        hz >= 1_000L -> hz / 1_000.0 to "kHz"
        else -> hz.toDouble() to "Hz"
    }
    // MHz values get two decimals and others get one. Locale.US keeps "." as the separator that
    // the trimming below relies on.
    val text = String.format(Locale.US, "%.${if (unit == "MHz") 2 else 1}f", value)
    // Trailing zeros are removed and then a bare dot, so "96.0" becomes "96" and "44.1" stays
    // "44.1".
    return "${text.trimEnd('0').trimEnd('.')} $unit"
}

/**
 * The screen entry point. It binds the view model and shows the error, the loading and zone lines,
 * the machine picker, the output list and, below it, the editor.
 */
@Composable
fun AudioScreen(onBack: () -> Unit) {
    val container = LocalContainer.current
    // The factory builds the view model from the shared container when appViewModel needs a new
    // one.
    val vm: AudioViewModel = appViewModel { AudioViewModel(container) }
    val state by vm.state.collectAsState()
    val c = LocalAppColors.current
    val endpoint = state.endpoint

    // Keyed on Unit, so load runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    LaunchedEffect(Unit) {
        // This collector lives as long as the screen is composed, and only these two topics
        // trigger a reload.
        container.events.topics.collect { if (it.topic == "endpoint.updated" || it.topic == "zone.updated") vm.reloadIfClean() }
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
            modifier =
                Modifier
                    .padding(inner)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A non-null error is shown above all other content.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }
            // The loading text appears only while no rows are loaded yet, so a reload keeps the
            // existing rows visible.
            if (state.loading && state.rows.isEmpty()) {
                Text(stringResource(R.string.media_loading), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }

            // An empty zone name is treated as having no zone.
            if (state.zoneName.isEmpty()) {
                Text(stringResource(R.string.mixer_no_zone), color = c.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            } else {
                Text(stringResource(R.string.quality_zone, state.zoneName), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }

            // The machine picker appears only when there is more than one endpoint. It is keyed by
            // endpoint id, and the key is empty when no endpoint is picked.
            if (state.endpoints.size > 1) {
                ChipRow(stringResource(R.string.audio_machine), state.endpoints.map { it.id to it.name }, endpoint?.id.orEmpty(), enabled = !state.busy, onSelect = vm::pickEndpoint)
            }

            if (endpoint != null) {
                Section(stringResource(R.string.audio_output)) {
                    OutputRows(
                        heading = null,
                        outputs = endpoint.outputs,
                        state = state,
                        vm = vm,
                    )
                }
                // The editor opens for the output currently picked for editing.
                val editing = endpoint.outputs.firstOrNull { deviceKey(it) == state.device }
                // No editor appears when state.device is empty or names a device that is not on
                // this endpoint.
                if (editing != null) OutputEditor(editing, state, vm)
            }
        }
    }
}

/**
 * One picker section. Rows show the effective signature (saved row, else the
 * device-blind row); inactive rows carry a "make active" action.
 */
@Composable
internal fun OutputRows(
    heading: String?,
    outputs: List<OutputInfoDto>,
    state: AudioState,
    vm: AudioViewModel,
) {
    // An empty list renders nothing, not even the heading.
    if (outputs.isEmpty()) return
    if (heading != null) {
        Text(heading, style = MaterialTheme.typography.labelMedium)
    }
    for (output in outputs) {
        val device = deviceKey(output)
        // The saved axis, or the device-blind one, is checked against what this output declares,
        // so the row shows the axis actually used.
        val axis =
            honoredAxis(
                output.dsdStrategies,
                resolve(state.rows, device) { it.dsd },
            )
        // A non-blank saved label takes the place of the device label.
        OutputRow(
            title = rowOf(state.rows, device)?.label?.takeIf { it.isNotBlank() } ?: deviceLabel(output),
            signature = signatureOf(output, device, axis, state),
            active = rowOf(state.rows, device)?.isActive == true,
            selected = device == state.device,
            busy = state.busy,
            onEdit = { vm.editDevice(device) },
            onPlay = { vm.play(device) },
        )
    }
}

/** Axis · device path · formats · volume mode · driver · default mark,
 *  effective values when nothing is saved for the device. */
@Composable
private fun signatureOf(
    output: OutputInfoDto,
    device: String,
    axis: String,
    state: AudioState,
): String {
    // The path part appears only when the device offers both modes, and DoP shows as exclusive
    // through pathFor.
    val paths = pathChoices(output)
    // The parts follow this order: axis, path, PCM rate, DSD rate, conversion, volume, driver,
    // default mark. Absent values are skipped.
    val parts = buildList {
        axisLabel(axis)?.let { add(it) }
        if (paths.size > 1) add(pathLabel(pathFor(paths, resolve(state.rows, device) { it.mode }, axis)))
        resolve(state.rows, device) { it.upsample }?.let { add(rateText(it.hz, dsd = false)) }
        resolve(state.rows, device) { it.dsdUpsample }?.let { add(rateText(it.hz, dsd = true)) }
        resolve(state.rows, device) { it.pcmToDsd }?.let { add("DSD${it.order}") }
        // An unknown volume mode is shown as its raw text.
        resolve(state.rows, device) { it.volumeMode }?.let { add(volumeLabel(it) ?: it) }
        output.driver?.uppercase()?.let { add(it) }
        if (output.isDefault) add(stringResource(R.string.audio_default_mark))
    }
    // When no part is present the result is empty, and OutputRow then hides the signature line.
    return parts.joinToString(" · ")
}

/**
 * The whole card opens the editor, and the border marks the output being edited. Inactive outputs
 * get a "make active" button, which is disabled while busy.
 */
@Composable
private fun OutputRow(
    title: String,
    signature: String,
    active: Boolean,
    selected: Boolean,
    busy: Boolean,
    onEdit: () -> Unit,
    onPlay: () -> Unit,
) {
    val c = LocalAppColors.current
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .border(
                    1.dp,
                    if (selected) c.primary else c.outline,
                    RoundedCornerShape(12.dp),
                ).clickable(onClick = onEdit)
                .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        if (signature.isNotEmpty()) {
            Text(signature, color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        if (active) {
            Text(stringResource(R.string.audio_active), color = c.primary, style = MaterialTheme.typography.labelSmall)
        } else {
            MediaButton(stringResource(R.string.audio_make_active), !busy, Modifier.fillMaxWidth(), onPlay)
        }
    }
}

/**
 * Edits state.draft for one output. Each control shows a draft field and sends changes through the
 * matching view model setter. Choices are limited to what the device and the server chain offer.
 */
@Composable
private fun OutputEditor(
    output: OutputInfoDto,
    state: AudioState,
    vm: AudioViewModel,
) {
    val c = LocalAppColors.current
    val draft = state.draft
    val paths = pathChoices(output)
    // Axes offered must be supported both by the device and by the server's DSD modes.
    val axes = axisChoices(output, state.dsdModes)

    val unset = stringResource(R.string.audio_unset)
    val rateUnset = stringResource(R.string.audio_rate_unset)

    Section(stringResource(R.string.audio_editor_heading, deviceLabel(output))) {
        // Path chips appear only when the device offers both modes, and the "" chip clears the
        // choice.
        if (paths.size > 1) {
            ChipRow(
                stringResource(R.string.audio_path_heading),
                listOf("" to stringResource(R.string.audio_path_unset)) + paths.map {
                    it to pathLabel(it)
                },
                draft.mode,
                enabled = !state.busy,
                onSelect = vm::setMode,
            )
        } else {
            Text(stringResource(R.string.audio_path_from_device), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }

        Text(stringResource(R.string.audio_dsd_heading), style = MaterialTheme.typography.labelMedium)
        if (axes.isEmpty()) {
            Text(stringResource(R.string.audio_axis_none), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        } else {
            ChipRow(
                null,
                listOf("" to unset) + axes.map { axis -> axis to (axisLabel(axis) ?: axis) },
                draft.dsd,
                enabled = !state.busy,
                onSelect = vm::setAxis,
            )
        }

        // Rate rows appear only when the chain offers rates; filters only once a rate is picked.
        if (state.pcm.rates.isNotEmpty()) {
            // Option keys are decimal strings, which matches the draft text written by rawDraftOf.
            SelectRow(
                stringResource(R.string.audio_rate_pcm_heading),
                listOf("" to rateUnset) + state.pcm.rates.map { it.toString() to rateText(it, dsd = false) },
                draft.rate,
                enabled = !state.busy,
                onSelect = vm::setRate,
            )
            // The filter choice appears only after a rate is picked, and FilterRow shows nothing
            // when the row has no filters.
            if (draft.rate.isNotEmpty()) FilterRow(state.pcm.filters, draft.filter, state.busy, vm::setFilter)
        }
        if (state.dsdRow.rates.isNotEmpty()) {
            SelectRow(
                stringResource(R.string.audio_rate_dsd_heading),
                listOf("" to rateUnset) + state.dsdRow.rates.map { it.toString() to rateText(it, dsd = true) },
                draft.dsdRate,
                enabled = !state.busy,
                onSelect = vm::setDsdRate,
            )
            if (draft.dsdRate.isNotEmpty()) FilterRow(state.dsdRow.filters, draft.dsdFilter, state.busy, vm::setDsdFilter)
        }
        // PCM-to-DSD conversion is offered only on outputs whose api is "native".
        if (output.api == "native" && state.convertOrders.isNotEmpty()) {
            SelectRow(
                stringResource(R.string.audio_convert_heading),
                listOf("" to unset) + state.convertOrders.map { it.toString() to "DSD$it" },
                draft.convert,
                enabled = !state.busy,
                onSelect = vm::setConvert,
            )
            // Conversion filters come from the DSD row, as they do in requestOf.
            if (draft.convert.isNotEmpty()) FilterRow(state.dsdRow.filters, draft.convertFilter, state.busy, vm::setConvertFilter)
        }

        // Every entry of VOLUME_MODES has a label, so all three are listed after the unset option.
        SelectRow(
            stringResource(R.string.audio_volume_heading),
            listOf("" to stringResource(R.string.audio_volume_unset)) + VOLUME_MODES.mapNotNull { mode ->
                volumeLabel(mode)?.let { mode to it }
            },
            draft.volumeMode,
            enabled = !state.busy,
            onSelect = vm::setVolume,
        )

        // Blank text is sent as no label, because requestOf trims the label and turns an empty
        // result into null.
        PathField(
            draft.label,
            stringResource(R.string.audio_name_field),
            vm::setLabel,
            vm::save,
        )
        Text(stringResource(R.string.audio_rate_hint), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Text(stringResource(R.string.audio_apply_later), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)

        // Save is enabled only when a saved row is known and the draft differs from it.
        MediaButton(
            stringResource(R.string.quality_save),
            !state.busy &&
                state.saved != null &&
                requestOf(state.device, draft, state) != state.saved,
            Modifier.fillMaxWidth(),
            vm::save,
        )
    }
}

/**
 * A read-only dropdown. The field shows the name of the option whose key equals selected, or
 * nothing when none matches. Its open state is kept by rememberSaveable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SelectRow(
    label: String,
    options: List<Pair<String, String>>,
    selected: String,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    val c = LocalAppColors.current
    // Toggle requests are ignored while the control is disabled.
    ExposedDropdownMenuBox(expanded, { if (enabled) expanded = !expanded }) {
        OutlinedTextField(
            value = options.firstOrNull { it.first == selected }?.second.orEmpty(),
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            singleLine = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors(focusedBorderColor = c.primary),
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded, { expanded = false }, containerColor = c.surface) {
            for ((value, name) in options) {
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        onSelect(value)
                        expanded = false
                    },
                    trailingIcon = {
                        if (value == selected) {
                            // A check marks the selected option.
                            Icon(Icons.Filled.Done, null, tint = c.primary)
                        } else if (value.isEmpty()) {
                            // A dash marks the unset ("") option when it is not the one selected.
                            Icon(Icons.Filled.Remove, null, tint = c.onSurfaceVariant)
                        }
                    },
                )
            }
        }
    }
}

/**
 * The list has no "" option, so once a filter is chosen it can be changed but not cleared here.
 */
@Composable
private fun FilterRow(
    filters: List<String>,
    selected: String,
    busy: Boolean,
    onSelect: (String) -> Unit,
) {
    // With no filters declared, no filter control is shown.
    if (filters.isEmpty()) return
    SelectRow(
        stringResource(R.string.audio_filter),
        filters.map { it to filterLabel(it) },
        selected,
        enabled = !busy,
        onSelect = onSelect,
    )
}

/**
 * Unknown axes return null, and callers fall back to the raw value or skip the part.
 */
@Composable
private fun axisLabel(axis: String): String? =
    when (axis) {
        "native" -> "Native"
        "dop" -> "DoP"
        "pcm" -> stringResource(R.string.audio_axis_pcm)
        else -> null
    }

/**
 * Unknown modes are shown as their raw text.
 */
@Composable
private fun pathLabel(path: String): String =
    when (path) {
        "shared" -> stringResource(R.string.audio_path_shared)
        "exclusive" -> stringResource(R.string.audio_path_exclusive)
        else -> path
    }

/**
 * Unknown modes return null. The editor drops them from the options, and the signature shows them
 * raw.
 */
@Composable
private fun volumeLabel(mode: String): String? =
    when (mode) {
        "hardware" -> stringResource(R.string.audio_volume_hardware)
        "software" -> stringResource(R.string.audio_volume_software)
        "none" -> stringResource(R.string.audio_volume_none)
        else -> null
    }

/**
 * Unknown filters are shown as their raw identifiers.
 */
@Composable
private fun filterLabel(filter: String): String =
    when (filter) {
        "transparent" -> stringResource(R.string.audio_filter_transparent)
        "soft" -> stringResource(R.string.audio_filter_soft)
        "long" -> stringResource(R.string.audio_filter_long)
        "heavy" -> stringResource(R.string.audio_filter_heavy)
        "extreme" -> stringResource(R.string.audio_filter_extreme)
        else -> filter
    }
