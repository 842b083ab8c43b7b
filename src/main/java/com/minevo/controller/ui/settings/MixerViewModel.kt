/*
 * Holds the mixer screen's state for the active zone's DSP settings and saved presets, as a
 * read-only StateFlow that every method changes by copying. load fetches both through refresh.
 * Setting changes go through patch, which re-reads the zone's settings before sending the edited
 * version, while preset saves and removals go straight through write. write launches each change
 * in viewModelScope, sets busy, turns an ApiError into the error message and clears busy when
 * done. Without an active zone id, patch-based changes and savePreset return before anything runs,
 * and refresh only clears loading.
 */
package com.minevo.controller.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.NormalizationPolicyDto
import com.minevo.controller.data.dto.ZoneDspDto
import com.minevo.controller.net.ApiError
import com.minevo.controller.ui.toUserMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MixerViewModel(private val container: AppContainer) : ViewModel() {
    /**
     * Starts with loading = true so the screen shows loading until refresh sets it false, on
     * either success or ApiError.
     */
    private val mutableState = MutableStateFlow(MixerState(loading = true))
    val state: StateFlow<MixerState> = mutableState.asStateFlow()

    fun load() {
        // Each call launches its own refresh, and repeated calls are not merged.
        viewModelScope.launch { refresh() }
    }

    fun setDraftName(value: String) = mutableState.update { it.copy(draftName = value) }

    fun setEnabled(value: Boolean) = patch { zone, dsp -> container.api.putZoneDsp(zone, dsp, enabled = value) }

    fun setMode(mode: String) = patch { zone, dsp ->
        container.api.putZoneDsp(
            zone,
            dsp,
            normalization = NormalizationPolicyDto(mode = mode, preAmpDb = dsp.normalization.preAmpDb),
        )
    }

    fun setPreAmp(value: Float) = patch { zone, dsp ->
        container.api.putZoneDsp(
            zone,
            dsp,
            normalization = NormalizationPolicyDto(mode = dsp.normalization.mode, preAmpDb = value),
        )
    }

    fun applyPreset(id: String) {
        // The preset is looked up in the list held in state. An unknown id returns silently,
        // before any request or busy flag.
        val preset = mutableState.value.presets.firstOrNull { it.id == id } ?: return
        patch { zone, dsp ->
            container.api.putZoneDsp(zone, dsp, chain = preset.chain, presetId = preset.id)
        }
    }

    fun savePreset() {
        if (container.prefs.activeZoneId == null) return
        val name = mutableState.value.draftName.trim()
        val chain = mutableState.value.dsp?.chain.orEmpty()
        // A whitespace-only name or an empty chain skips the save and keeps the draft name. The
        // chain is also empty when dsp has not loaded, through orEmpty.
        if (name.isEmpty() || chain.isEmpty()) return
        write {
            container.api.createDspPreset(name, chain)
            // The list is fetched again rather than appended to, and the draft is cleared only
            // after both calls succeed.
            mutableState.update { it.copy(presets = container.api.dspPresets(), draftName = "") }
        }
    }

    fun removePreset(id: String) = write {
        container.api.deleteDspPreset(id)
        mutableState.update { it.copy(presets = container.api.dspPresets()) }
    }

    // Reloads the zone's current DSP settings and applies the change on top of them.
    private fun patch(block: suspend (String, ZoneDspDto) -> ZoneDspDto) {
        val zone = container.prefs.activeZoneId ?: return
        write {
            // The returned settings replace the local copy, so state always shows what the last
            // successful write produced. Only ApiError is caught here. The write runs outside update,
            // which runs its block again when the state changes meanwhile.
            val dsp = block(zone, container.api.zoneDsp(zone))
            mutableState.update { it.copy(dsp = dsp) }
        }
    }

    private fun write(block: suspend () -> Unit) {
        viewModelScope.launch {
            // Clearing error here removes an old message as soon as a new write begins.
            mutableState.update { it.copy(busy = true, error = null) }
            try {
                block()
            } catch (error: ApiError) {
                mutableState.update { it.copy(error = error.toUserMessage()) }
            } finally {
                // finally also clears busy when block throws something other than ApiError or the
                // coroutine is cancelled.
                mutableState.update { it.copy(busy = false) }
            }
        }
    }

    private suspend fun refresh() {
        val zone = container.prefs.activeZoneId
        if (zone == null) {
            mutableState.update { it.copy(loading = false) }
            return
        }
        try {
            val dsp = container.api.zoneDsp(zone)
            val presets = container.api.dspPresets()
            // Both results are applied in one update, so if zoneDsp succeeds but dspPresets
            // throws, neither is stored.
            mutableState.update { it.copy(dsp = dsp, presets = presets, loading = false, error = null) }
        } catch (error: ApiError) {
            mutableState.update { it.copy(loading = false, error = error.toUserMessage()) }
        }
    }
}
