/*
 * Loads one folder's details, subfolders, tracks and a list of playable track ids from the API
 * into read-only state flows for the UI, and starts playback through PlayerCommands with the
 * source "folder". Each request is caught separately, so a failed one leaves its value null or
 * empty while the others still load.
 */
package com.minevo.controller.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.ui.PlayerCommands
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FolderDetailViewModel(
    private val id: String,
    private val container: AppContainer,
) : ViewModel() {

    val commands = PlayerCommands(container)

    private val _subfolders = MutableStateFlow<List<FolderDto>>(emptyList())
    val subfolders: StateFlow<List<FolderDto>> = _subfolders.asStateFlow()

    private val _tracks = MutableStateFlow<List<TrackDto>>(emptyList())
    val tracks: StateFlow<List<TrackDto>> = _tracks.asStateFlow()

    private val _folder = MutableStateFlow<FolderDto?>(null)
    val folder: StateFlow<FolderDto?> = _folder.asStateFlow()

    private val _playable = MutableStateFlow<List<String>>(emptyList())
    val playable: StateFlow<List<String>> = _playable.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Loading starts at construction, which is why the loading flag begins as true.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            // The requests run one after another in one coroutine, and loading stays true until
            // the last finishes.
            _folder.value = runCatching { container.api.folder(id) }.getOrNull()
            _subfolders.value = runCatching { container.api.folderSubfolders(id) }.getOrDefault(emptyList())
            _tracks.value = runCatching { container.api.folderTracks(id) }.getOrDefault(emptyList())
            // This second folderTracks request passes true and keeps only the ids; on error
            // playAll gets an empty list.
            _playable.value = runCatching { container.api.folderTracks(id, true) }
                .getOrDefault(emptyList()).map { it.id }
            _loading.value = false
        }
    }

    fun playTrack(trackId: String) {
        viewModelScope.launch { commands.playTrackNow(trackId, "folder") }
    }

    fun playAll() {
        // Reads the ids at call time, so before the first load finishes it sends an empty list.
        viewModelScope.launch { commands.playList(_playable.value, "folder") }
    }
}
