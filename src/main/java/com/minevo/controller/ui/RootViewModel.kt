package com.minevo.controller.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.QueueItemDto
import com.minevo.controller.data.dto.QueueResponseDto
import com.minevo.controller.data.dto.ZoneDspDto
import com.minevo.controller.net.ApiError
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Queue poll interval while playing / otherwise. */
private const val HEARTBEAT_MS = 8_000L
private const val IDLE_HEARTBEAT_MS = 30_000L

/**
 * Process-wide state after login: system + active zone + live queue.
 *
 * The socket delivers `resync` / topic events and every local playback mutation
 * triggers a queue refresh, with a periodic heartbeat as fallback.
 */
class RootViewModel(private val container: AppContainer) : ViewModel() {

    private val stateMutable = MutableStateFlow(RootUiState())
    val state: StateFlow<RootUiState> = stateMutable.asStateFlow()

    /**
     * tryEmit never fails with one buffered slot and DROP_OLDEST; with no subscriber at that
     * moment the event is not kept.
     */
    private val loggedOutEvents =
        MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Emits once after [logout] has dropped the session. */
    val loggedOut: SharedFlow<Unit> = loggedOutEvents.asSharedFlow()
    val commands: PlayerCommands = PlayerCommands(container)

    private var volumeJob: Job? = null
    private var volumePending = false // a debounced volume write is in flight
    private var dspLoadedFor: String? = null // zone id the zone-dsp block is for
    private var formatFor: String? = null // trackId the TrackFormatDto is for

    init {
        // connection status, failure text and resync requests from the socket
        viewModelScope.launch {
            container.events.status.collect { s ->
                stateMutable.update { it.copy(wsStatus = s) }
            }
        }
        viewModelScope.launch {
            container.events.failureReason.collect { reason ->
                stateMutable.update { it.copy(wsReason = reason) }
            }
        }
        viewModelScope.launch { container.events.resync.collect { refresh() } }

        // every local playback mutation refreshes the queue
        viewModelScope.launch {
            container.mutations.collect { refreshQueue() }
        }

        // topic events pushed by the server
        viewModelScope.launch {
            container.events.topics.collect { event ->
                when (event.topic) {
                    "playback.state.updated", "queue.updated" -> refreshQueue()
                    "zone.updated", "endpoint.updated" -> {
                        // Zones are refreshed before the queue and DSP, which read the active zone
                        // id.
                        refreshZones()
                        refreshQueue()
                        loadZoneDsp()
                    }
                }
            }
        }

        viewModelScope.launch { refresh() }
        viewModelScope.launch {
            // lightweight heartbeat: catches anything missed between socket events,
            // polling more often while playing
            while (isActive) {
                // The interval is picked from the status before sleeping, so a change in status
                // takes effect one cycle later.
                val playing = stateMutable.value.queue?.state?.status == "playing"
                delay(if (playing) HEARTBEAT_MS else IDLE_HEARTBEAT_MS)
                // No polling until a session is known.
                if (stateMutable.value.session != null) refreshQueue()
            }
        }
    }

    /** Full (re)load: system, session, zones, chosen zone, queue, zone DSP. */
    fun refresh() {
        // Set synchronously so the UI shows loading before the request starts.
        stateMutable.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                val system = container.api.systemInfo()
                val session = container.api.session()
                val zones = container.api.zones()
                val savedZone = container.prefs.activeZoneId
                // Reuse the saved zone only if the server still lists it, else the first zone;
                // null when there are no zones.
                val zoneId = savedZone?.takeIf { id -> zones.any { it.id == id } }
                    ?: zones.firstOrNull()?.id
                container.prefs.activeZoneId = zoneId
                // A failed queue fetch leaves the queue null instead of failing the whole reload.
                val queue = zoneId?.let { runCatching { container.api.queue(it) }.getOrNull() }
                stateMutable.update {
                    it.copy(
                        loading = false,
                        system = system,
                        session = session,
                        zones = zones,
                        activeZoneId = zoneId,
                        queue = queue,
                        currentCover = currentCoverOf(queue),
                    )
                }
                loadZoneDsp()
                loadFormat(currentItem(queue)?.trackId)
            } catch (e: ApiError) {
                stateMutable.update { it.copy(loading = false, error = e) }
            }
        }
    }

    fun selectZone(zoneId: String) {
        container.prefs.activeZoneId = zoneId
        // Cleared so the next DSP and format loads are not skipped as already done.
        dspLoadedFor = null
        formatFor = null
        stateMutable.update { it.copy(activeZoneId = zoneId, queue = null, currentCover = null, currentFormat = null, zoneDsp = null) }
        viewModelScope.launch {
            refreshQueue()
            loadZoneDsp()
        }
    }

    /**
     * Zone volume, debounced 300 ms so dragging the slider does not hammer the
     * endpoint. The UI shows the chosen value optimistically through zoneDsp;
     * the response is merged in, but only if the zone has not been switched in
     * the meantime.
     */
    fun setVolume(value: Float) {
        val zoneId = stateMutable.value.activeZoneId ?: return
        stateMutable.update { it.copy(zoneDsp = (it.zoneDsp ?: ZoneDspDto()).copy(volume = value)) }
        // Restarts the 300 ms wait on every call, so only the last value in a burst is written;
        // cancelling after the wait still clears volumePending in the finally block.
        volumeJob?.cancel()
        volumeJob = viewModelScope.launch {
            delay(300)
            volumePending = true
            try {
                // The write sends the whole block, so it is fetched first when missing or for
                // another zone; loadZoneDsp keeps the local volume while volumePending is set.
                if (dspLoadedFor != zoneId) {
                    loadZoneDsp() // the zone DSP block did not arrive yet — fetch before writing
                }
                val current = stateMutable.value.zoneDsp ?: return@launch
                val response = runCatching { container.api.putZoneDspVolume(zoneId, current, value) }.getOrNull()
                // A failed write or a zone switch during the request drops the response; the
                // optimistic value stays as shown.
                if (response != null && stateMutable.value.activeZoneId == zoneId) {
                    // Keep whatever volume the slider shows now, not the response's, so a drag
                    // made while this write was in flight is not snapped back.
                    stateMutable.update { it.copy(zoneDsp = response.copy(volume = it.zoneDsp?.volume ?: response.volume)) }
                }
            } finally {
                volumePending = false
            }
        }
    }

    fun setTheme(id: String) {
        container.prefs.setTheme(id)
    }

    /** Pulls the authoritative queue right away. */
    fun syncAfterCommand() {
        viewModelScope.launch { refreshQueue() }
    }

    /** Powers off the chosen zone through the server API; returns the failure, if any. */
    suspend fun powerOff(): Throwable? {
        val zoneId = stateMutable.value.activeZoneId
            ?: return IllegalStateException("зона не выбрана")
        return runCatching { container.api.powerOffZone(zoneId) }.exceptionOrNull()
    }

    /** Best-effort server logout, then drop the session locally regardless of the outcome. */
    fun logout() {
        viewModelScope.launch {
            // A failed server logout is ignored; the local session is dropped either way.
            runCatching { container.api.logout() }
            container.onLoggedOut()
            loggedOutEvents.tryEmit(Unit)
        }
    }

    private suspend fun refreshZones() {
        val zones = runCatching { container.api.zones() }.getOrNull() ?: return
        stateMutable.update { it.copy(zones = zones) }
    }

    private suspend fun refreshQueue() {
        val zoneId = stateMutable.value.activeZoneId ?: return
        val queue = runCatching { container.api.queue(zoneId) }.getOrNull() ?: return
        stateMutable.update { it.copy(queue = queue, currentCover = currentCoverOf(queue)) }
        loadFormat(currentItem(queue)?.trackId)
    }

    private suspend fun loadZoneDsp() {
        val zoneId = stateMutable.value.activeZoneId ?: return
        val dsp = runCatching { container.api.zoneDsp(zoneId) }.getOrNull() ?: return
        // A zone switch during the fetch discards this result so another zone's DSP is never
        // shown.
        if (stateMutable.value.activeZoneId != zoneId) return
        dspLoadedFor = zoneId
        stateMutable.update {
            // a volume the user just adjusted locally wins over the server snapshot
            val volume = if (volumePending) it.zoneDsp?.volume ?: dsp.volume else dsp.volume
            it.copy(zoneDsp = dsp.copy(volume = volume))
        }
    }

    private fun loadFormat(trackId: String?) {
        // Skips repeat lookups for the same track; formatFor is set before launching so only the
        // latest request may publish.
        if (trackId == formatFor) return
        formatFor = trackId
        if (trackId == null) {
            stateMutable.update { it.copy(currentFormat = null) }
            return
        }
        viewModelScope.launch {
            val detail = runCatching { container.api.track(trackId) }.getOrNull()
            // A reply for a track that is no longer current is dropped.
            if (formatFor == trackId) stateMutable.update { it.copy(currentFormat = detail?.format) }
        }
    }

    private fun currentItem(queue: QueueResponseDto?): QueueItemDto? {
        val id = queue?.state?.currentItemId ?: return null
        return queue.items.firstOrNull { it.id == id }
    }

    private fun currentCoverOf(queue: QueueResponseDto?): String? =
        currentItem(queue)?.cover?.let { container.coverUrl(it.url) }
}
