/*
 * Fetches one album and its tracks from container.api into one nullable pair, keeps a loading
 * flag, and sends play requests through PlayerCommands tagged "album". load runs at construction
 * and may be called again. Both calls sit in one runCatching, so if either fails, the previous
 * pair stays in place.
 */
package com.minevo.controller.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.ui.PlayerCommands
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Tracks of one album + play-all. */
class AlbumDetailViewModel(
    private val id: String,
    private val container: AppContainer
) : ViewModel() {
    val commands = PlayerCommands(container)

    private val _state = MutableStateFlow<Pair<AlbumDto, List<TrackDto>>?>(null)
    val state: StateFlow<Pair<AlbumDto, List<TrackDto>>?> = _state.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            runCatching {
                val album = container.api.album(id)
                album to container.api.albumTracks(id)
            }.onSuccess { _state.value = it }
            // Cleared on success and on failure alike, because runCatching absorbs the exception.
            _loading.value = false
        }
    }

    /** Play every track in the album from the top. */
    fun playAll() {
        // Does nothing until a load has succeeded, and passes the tracks in the order the API
        // returned them.
        val tracks = _state.value?.second ?: return
        viewModelScope.launch { commands.playList(tracks.map { it.id }, "album") }
    }

    fun playTrack(trackId: String) {
        viewModelScope.launch { commands.playTrackNow(trackId, "album") }
    }
}
