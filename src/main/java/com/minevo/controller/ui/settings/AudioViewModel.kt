package com.minevo.controller.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.SetOutputSettingsDto
import com.minevo.controller.net.ApiError
import com.minevo.controller.ui.toUserMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the audio-settings screen's state: a pure draft of one output's settings, and one
 * last-confirmed request as the anchor for dirty detection.
 */
class AudioViewModel(private val container: AppContainer) : ViewModel() {

    private val mutable = MutableStateFlow(AudioState(loading = true))
    val state: StateFlow<AudioState> = mutable.asStateFlow()

    /** Load the system info and the active zone, pick the endpoint, then its outputs. */
    fun load() {
        viewModelScope.launch { refresh() }
    }

    /** Switch to another endpoint. The old endpoint's outputs are cleared before the new
     *  one's are fetched. */
    fun pickEndpoint(id: String) {
        val e = mutable.value.endpoints.firstOrNull { it.id == id } ?: return
        mutable.update {
            // The device is blanked with the rows, so save() is a no-op until loadRows picks an
            // output of the new endpoint.
            it.copy(endpoint = e, rows = emptyList(), device = "", draft = OutputDraft(), saved = null)
        }
        viewModelScope.launch { loadRows() }
    }

    // ── Per-device switching ───────────────────────────────────────────────

    /** Switch to another output; the draft restarts from that output's stored row. */
    fun editDevice(key: String) {
        mutable.update { s ->
            val draft = rawDraftOf(rowOf(s.rows, key))
            s.copy(device = key, draft = draft, saved = requestOf(key, draft, s))
        }
    }

    // ── Settings ───────────────────────────────────────────────────────────

    fun setMode(v: String) = edit { it.copy(mode = if (it.mode == v) "" else v) }
    fun setAxis(v: String) = edit { it.copy(dsd = if (it.dsd == v) "" else v) }

    /**
     * Clearing the rate leaves the filter as it was.
     */
    fun setRate(v: String) = edit { d ->
        if (v.isEmpty()) { d.copy(rate = "") }
        else d.copy(rate = v, filter = nextFilter(mutable.value.pcm, d.filter))
    }

    fun setFilter(v: String) = edit { it.copy(filter = v) }

    /**
     * DSD rates and conversion both take their filters from dsdRow.
     */
    fun setDsdRate(v: String) = edit { d ->
        if (v.isEmpty()) { d.copy(dsdRate = "") }
        else d.copy(dsdRate = v, dsdFilter = nextFilter(mutable.value.dsdRow, d.dsdFilter))
    }

    fun setDsdFilter(v: String) = edit { it.copy(dsdFilter = v) }

    fun setConvert(v: String) = edit { d ->
        if (v.isEmpty()) { d.copy(convert = "") }
        else d.copy(convert = v, convertFilter = nextFilter(mutable.value.dsdRow, d.convertFilter))
    }

    fun setConvertFilter(v: String) = edit { it.copy(convertFilter = v) }

    fun setVolume(v: String) = edit { it.copy(volumeMode = if (it.volumeMode == v) "" else v) }

    fun setLabel(v: String) = edit { it.copy(label = v) }

    // ── Play ───────────────────────────────────────────────────────────────

    /** Start playback on this output with its machine's own honored DSD strategy.
     *  The request is built for this output even while another device is being edited. */
    fun play(key: String) {
        val s = mutable.value
        val e = s.endpoint ?: return
        val machine = e.outputs.firstOrNull { deviceKey(it) == key } ?: return
        // Built from the stored row, not the draft, so unsaved edits on the device being edited
        // are not sent.
        val draft = rawDraftOf(rowOf(s.rows, key)).copy(
            dsd = honoredAxis(machine.dsdStrategies, resolve(s.rows, key) { it.dsd }),
        )
        write(requestOf(key, draft, s, activate = true))
    }

    // ── Save ───────────────────────────────────────────────────────────────

    fun save() {
        val s = mutable.value
        if (s.device.isEmpty()) return
        write(requestOf(s.device, s.draft, s))
    }

    /** Reload only when nothing is pending, measured against the anchor. */
    fun reloadIfClean() {
        val s = mutable.value
        val saved = s.saved ?: return
        // With no anchor yet, nothing has loaded, so no reload happens; any pending edit also
        // blocks it.
        if (requestOf(s.device, s.draft, s) == saved) load()
    }

    private fun edit(block: (OutputDraft) -> OutputDraft) {
        // Only the draft changes; the anchor stays put, so edits show as pending.
        mutable.update { it.copy(draft = block(it.draft)) }
    }

    /** A rate change lands on the first filter its row lists whenever the old one is not
     *  among them — even when the old one is blank. */
    private fun nextFilter(row: RateRow, current: String): String =
        if (row.filters.isNotEmpty() && current !in row.filters) row.filters.firstOrNull() ?: ""
        else current

    private fun write(request: SetOutputSettingsDto) {
        val e = mutable.value.endpoint ?: return
        val eid = e.id
        viewModelScope.launch {
            // Any earlier error is cleared when a write starts; saving is reset on ApiError as
            // well as on success.
            mutable.update { it.copy(busy = true, error = null) }
            try {
                val stored = container.api.putEndpointOutput(eid, request)
                mutable.update { s ->
                    val rows = s.rows.map { if (it.device == stored.device) stored else it }
                    // A stored row replaces its device's row in place, keeping list order; a
                    // device not yet listed is appended instead.
                    val merged = if (rows.any { it.device == stored.device }) rows
                        else rows + stored
                    s.copy(
                        rows = merged,
                        busy = false,
                        // Only a row of the device being edited moves the anchor; "make active" on
                        // another output must not turn the editor dirty and block the reload.
                        saved = if (stored.device == s.device) requestOf(stored.device, rawDraftOf(stored), s) else s.saved,
                    )
                }
            } catch (ex: ApiError) {
                mutable.update { it.copy(busy = false, error = ex.toUserMessage()) }
            }
        }
    }

    // ── Fetch ──────────────────────────────────────────────────────────────

    private suspend fun refresh() {
        try {
            val info = container.api.systemInfo()
            val activeZone = container.prefs.activeZoneId
            val zone = if (activeZone != null) {
                container.api.zones().firstOrNull { it.id == activeZone }
            } else null

            mutable.update { s ->
                val endpoint = s.endpoint?.let { old ->
                    zone?.endpoints?.firstOrNull { it.id == old.id }
                } ?: zone?.endpoints?.firstOrNull()
                s.copy(
                    zoneName = zone?.name ?: "",
                    endpoints = zone?.endpoints ?: emptyList(),
                    endpoint = endpoint,
                    dsdModes = info.dsdModes,
                    pcm = RateRow(info.upsampleRates, info.upsampleFilters),
                    dsdRow = RateRow(info.dsdUpsampleRates, info.dsdUpsampleFilters),
                    convertOrders = info.dsdConvertOrders,
                    loading = false,
                    error = null,
                )
            }
            // Runs after the update so loadRows reads the endpoint just chosen.
            loadRows()
        } catch (ex: ApiError) {
            mutable.update { it.copy(loading = false, error = ex.toUserMessage()) }
        }
    }

    /** Fetch every output the endpoint exposes. Stay on the output being edited if the
     *  endpoint still declares it, else start on the one actually playing, else the first
     *  one declared. */
    private suspend fun loadRows() {
        val s = mutable.value
        val e = s.endpoint ?: return
        val eid = e.id
        try {
            val rows = container.api.endpointOutputs(eid)
            val declared = e.outputs.map { deviceKey(it) }
            // The endpoint id comes from the snapshot taken before the fetch, but the device
            // choice reads the state current at update time.
            mutable.update { s ->
                // A late answer for an endpoint no longer picked is dropped.
                if (s.endpoint?.id != eid) return@update s
                val key = s.device.takeIf { it in declared }
                    ?: activeDeviceKey(rows).takeIf { it in declared }
                    ?: declared.firstOrNull()
                    ?: ""
                val draft = rawDraftOf(rowOf(rows, key))
                s.copy(rows = rows, device = key, draft = draft, saved = requestOf(key, draft, s))
            }
        } catch (ex: ApiError) {
            mutable.update { it.copy(error = ex.toUserMessage()) }
        }
    }
}
