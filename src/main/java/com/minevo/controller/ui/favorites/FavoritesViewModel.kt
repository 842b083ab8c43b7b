package com.minevo.controller.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.FavoriteRadioDto
import com.minevo.controller.data.dto.FavoritesDto
import com.minevo.controller.data.dto.PlaylistDto
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.ui.PlayerCommands

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FavoritesViewModel(private val container: AppContainer) : ViewModel() {
    val commands = PlayerCommands(container)

    private val _state = MutableStateFlow(FavoritesDto())
    val state: StateFlow<FavoritesDto> = _state.asStateFlow()

    private val _playlists = MutableStateFlow<List<PlaylistDto>>(emptyList())
    val playlists: StateFlow<List<PlaylistDto>> = _playlists.asStateFlow()

    /**
     * Starts true so the first frame shows loading before load() runs.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun load(force: Boolean = false) {
        // Skips only when state differs from the empty default, so a failed fetch or an empty
        // favorites list refetches on the next call.
        if (!force && _state.value != FavoritesDto()) return
        viewModelScope.launch {
            _loading.value = true
            // A failed request falls back to empty values instead of throwing, leaving loading
            // cleared either way.
            _state.value = runCatching { container.api.favorites() }.getOrDefault(FavoritesDto())
            _playlists.value = runCatching { container.api.playlists() }.getOrDefault(emptyList())
            _loading.value = false
        }
    }

    suspend fun tuneRadio(station: FavoriteRadioDto): Throwable? =
        commands.tuneRadio(
            RadioStationDto(
                stationUuid = station.stationUuid,
                name = station.name,
                faviconUrl = station.favicon,
                codec = station.codec,
                bitrateKbps = station.bitrate,
            ),
        )

    /**
     * Errors are returned, not thrown; a failed playlist read becomes an IllegalStateException.
     */
    suspend fun playPlaylist(id: String): Throwable? {
        val detail = runCatching { container.api.playlist(id) }.getOrNull()
            ?: return IllegalStateException("список не прочитан")
        return commands.playList(detail.items.map { it.track.id }, "playlist")
    }
}
