package com.minevo.controller.ui

import com.minevo.controller.data.dto.QueueResponseDto
import com.minevo.controller.data.dto.SessionResponseDto
import com.minevo.controller.data.dto.SystemInfoDto
import com.minevo.controller.data.dto.TrackFormatDto
import com.minevo.controller.data.dto.ZoneDspDto
import com.minevo.controller.data.dto.ZoneDto
import com.minevo.controller.net.ApiError
import com.minevo.controller.net.EventsClient

/**
 * One immutable snapshot of the controller state the UI observes: session + system info,
 * the zones list, queue/now-playing, cover, format, DSP and the WebSocket connection status.
 */
data class RootUiState(
    /** True while loading is in progress. */
    val loading: Boolean = false,
    val system: SystemInfoDto? = null,
    val session: SessionResponseDto? = null,
    val zones: List<ZoneDto> = emptyList(),
    /** The zone this device controls. */
    val activeZoneId: String? = null,
    /** Queue snapshot for the active zone. */
    val queue: QueueResponseDto? = null,
    /** Cover of the current track. */
    val currentCover: String? = null,
    /** Format summary for the current track. */
    val currentFormat: TrackFormatDto? = null,
    /** DSP chain for the active zone. */
    val zoneDsp: ZoneDspDto? = null,
    val wsStatus: EventsClient.Status = EventsClient.Status.DISCONNECTED,
    /** Why the WebSocket last dropped, if it did. */
    val wsReason: String? = null,
    /** An error surfaced to the user. */
    val error: ApiError? = null,
)
