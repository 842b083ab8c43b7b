/*
 * Loads an artist, all of its albums and a paged track list, and exposes each as its own flow with
 * a loading flag. load runs at construction. A failed artist call gives null, and the album loop
 * follows nextCursor until it is null or a page fails. After that, the tracks PagedModel is
 * reloaded, and loading clears only once all three steps are done.
 */
package com.minevo.controller.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.net.PagedModel
import com.minevo.controller.ui.PlayerCommands
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** An artist's albums + tracks. */
class ArtistDetailViewModel(
    private val id: String,
    private val container: AppContainer
) : ViewModel() {
    val commands = PlayerCommands(container)

    private val _artist = MutableStateFlow<ArtistDto?>(null)
    val artist: StateFlow<ArtistDto?> = _artist.asStateFlow()

    private val _albums = MutableStateFlow<List<AlbumDto>>(emptyList())
    val albums: StateFlow<List<AlbumDto>> = _albums.asStateFlow()

    /**
     * Pages through this artist's tracks by cursor; load calls reload on it after the albums are
     * gathered.
     */
    val tracks = PagedModel { cursor: String? ->
        container.api.tracksPage(artistId = id, cursor = cursor)
    }

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            _artist.value = runCatching { container.api.artist(id) }.getOrNull()
            // Collect every page of the artist's albums; stop at the first failed page.
            _albums.value = mutableListOf<AlbumDto>().also { acc ->
                var cursor: String? = null
                do {
                    val page = runCatching { container.api.albumsPage(artistId = id, cursor = cursor) }
                        .getOrNull() ?: break
                    // Pages fetched before a failure are kept, so a partial album list can be
                    // published with no error signal.
                    acc.addAll(page.items)
                    // A null nextCursor ends the loop: if the first page returns c1 and the second
                    // returns null, two requests are made.
                    cursor = page.nextCursor
                } while (cursor != null)
            }
            tracks.reload()
            _loading.value = false
        }
    }

    fun playTrack(trackId: String) {
        viewModelScope.launch { commands.playTrackNow(trackId, "artist") }
    }
}
