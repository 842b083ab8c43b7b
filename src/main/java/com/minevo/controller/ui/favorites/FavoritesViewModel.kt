/*
 * Holds the favorites screen's favorites and playlists as read-only state flows loaded from the
 * container's API, and turns user actions into playback calls or favorite changes. load fetches
 * both lists in one coroutine and turns any failure into empty data. The play methods hand back a
 * failure as a Throwable, or null, instead of throwing. Favorite toggles and playlist additions
 * force a reload only after the server call succeeds. The Compose-backed properties record which
 * track or playlist a dialog is open for.
 */
package com.minevo.controller.ui.favorites

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.FavoriteRadioDto
import com.minevo.controller.data.dto.FavoritesDto
import com.minevo.controller.data.dto.PlaylistDto
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.ui.PlayerCommands

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FavoritesViewModel(private val container: AppContainer) : ViewModel() {
    /**
     * Playback goes through this object, and playNext also reads the selected zone from it.
     */
    val commands = PlayerCommands(container)

    private val _state = MutableStateFlow(FavoritesDto())
    val state: StateFlow<FavoritesDto> = _state.asStateFlow()

    private val _playlists = MutableStateFlow<List<PlaylistDto>>(emptyList())
    val playlists: StateFlow<List<PlaylistDto>> = _playlists.asStateFlow()

    /**
     * Starts true so the screen shows loading before the first fetch ends; every load path resets
     * it to false because both fetches absorb their errors.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun load(force: Boolean = false) {
        // A non-forced call returns at once once the server has given back data that differs from
        // the empty default. An empty server result leaves the state equal to the default, so the
        // next non-forced call fetches again.
        if (!force && _state.value != FavoritesDto()) return
        viewModelScope.launch {
            _loading.value = true
            // Each fetch is wrapped on its own, so a failed favorites call still lets the
            // playlists load.
            _state.value = runCatching { container.api.favorites() }.getOrDefault(FavoritesDto())
            _playlists.value = runCatching { container.api.playlists() }.getOrDefault(emptyList())
            _loading.value = false
        }
    }

    /**
     * Copies the favorite's fields into the RadioStationDto that commands.tuneRadio takes and
     * returns that call's result.
     */
    suspend fun tuneRadio(station: FavoriteRadioDto): Throwable? =
        commands.tuneRadio(
            RadioStationDto(
                stationUuid = station.stationUuid,
                name = station.name,
                favicon = station.favicon,
                codec = station.codec,
                bitrate = station.bitrate,
            ),
        )

    /**
     * A failed detail fetch comes back as an IllegalStateException instead of a throw; otherwise
     * the track ids are passed in the playlist's item order, tagged "playlist".
     */
    suspend fun playPlaylist(id: String): Throwable? {
        val detail = runCatching { container.api.playlist(id) }.getOrNull()
            ?: return IllegalStateException("список не прочитан")
        return commands.playList(detail.items.map { it.track.id }, "playlist")
    }

    /** The track whose add-to-playlist choice is open, or null. */
    var addToPlaylistTrack by mutableStateOf<TrackDto?>(null)

    /** The playlists picked for renaming and deleting; the server offers no call for either. */
    var renamePlaylist by mutableStateOf<PlaylistDto?>(null)
    var deletePlaylist by mutableStateOf<PlaylistDto?>(null)

    suspend fun playTrackNow(trackId: String): Throwable? = commands.playTrackNow(trackId, "favorite")

    /** Queues the track right after the current one. */
    suspend fun playTrackNext(trackId: String): Throwable? = playNext(listOf(trackId))

    suspend fun playRadioNow(station: FavoriteRadioDto): Throwable? = tuneRadio(station)

    /** A station cannot wait in the queue, so it is tuned at once. */
    suspend fun playRadioNext(station: FavoriteRadioDto): Throwable? = tuneRadio(station)

    suspend fun playPlaylistNow(id: String): Throwable? = playPlaylist(id)

    /** Queues the playlist's tracks, in order, right after the current one. */
    suspend fun playPlaylistNext(id: String): Throwable? {
        val detail = runCatching { container.api.playlist(id) }.getOrNull()
            ?: return IllegalStateException("список не прочитан")
        return playNext(detail.items.map { it.track.id })
    }

    /** Appends the track to the playlist, then closes the choice and reloads the counts. */
    suspend fun addToPlaylist(playlistId: String, trackId: String) {
        // On failure the error is dropped and the choice stays open; only success clears it and
        // forces a reload.
        runCatching { container.api.addPlaylistTracks(playlistId, listOf(trackId)) }.onSuccess {
            addToPlaylistTrack = null
            load(force = true)
        }
    }

    fun toggleFavoriteTrack(track: TrackDto) {
        // Whether to delete or put is decided from the loaded list, read before the coroutine
        // starts.
        val favorited = _state.value.tracks.any { it.id == track.id }
        toggle {
            if (favorited) container.api.deleteFavorite("track", track.id) else container.api.putFavorite("track", track.id)
        }
    }

    fun toggleFavoriteRadio(station: FavoriteRadioDto) {
        // Stations are matched by stationUuid, not by name.
        val favorited = _state.value.radios.any { it.stationUuid == station.stationUuid }
        toggle {
            if (favorited) {
                container.api.deleteFavoriteRadio(station.stationUuid)
            } else {
                container.api.putFavoriteRadio(station.stationUuid, station.name, station.codec, station.bitrate, station.favicon)
            }
        }
    }

    /** Runs the favorite change, then reloads the lists from the server. */
    private fun toggle(change: suspend () -> Unit) {
        viewModelScope.launch {
            // A failed change is swallowed and leaves the state untouched.
            if (runCatching { change() }.isSuccess) load(force = true)
        }
    }

    private suspend fun playNext(trackIds: List<String>): Throwable? {
        // Without a zone nothing is enqueued and an IllegalStateException is returned.
        val zone = commands.zoneId() ?: return IllegalStateException("зона не выбрана")
        // The first failing enqueue ends the loop, and tracks enqueued before it stay queued.
        val failed = runCatching {
            trackIds.forEach { container.api.enqueue(zone, it, "next", "favorite") }
        }.exceptionOrNull()
        // Runs whether or not an enqueue failed.
        container.markMutation()
        return failed
    }
}
