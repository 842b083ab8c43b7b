/*
 * Backs a library screen with three cursor-paged lists (albums, artists, tracks), a folder list
 * and a search box. An init coroutine watches server event topics and reloads the three lists and
 * the folders on a library change. Search runs only after observeQuery is called, and both
 * coroutines end with viewModelScope.
 */
package com.minevo.controller.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.SearchDto
import com.minevo.controller.net.PagedModel
import com.minevo.controller.ui.PlayerCommands
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

class LibraryViewModel(private val container: AppContainer) : ViewModel() {
    val commands = PlayerCommands(container)
    val albums = PagedModel { cursor -> container.api.albumsPage(cursor = cursor) }
    val artists = PagedModel { cursor -> container.api.artistsPage(cursor = cursor) }
    val tracks = PagedModel { cursor -> container.api.tracksPage(cursor = cursor) }
    /**
     * The folder list stays empty until loadFolders is called by the host or a library.updated
     * event arrives.
     */
    private val _folders = MutableStateFlow<List<FolderDto>>(emptyList()); val folders = _folders.asStateFlow()
    val query = MutableStateFlow(""); val results = MutableStateFlow<SearchDto?>(null)

    init {
        // Refresh every library view when the server reports a library change.
        viewModelScope.launch {
            container.events.topics.collect { event ->
                if (event.topic == "library.updated") {
                    albums.reload(); artists.reload(); tracks.reload(); loadFolders()
                }
            }
        }
    }

    suspend fun loadFolders() {
        // Any failure from foldersRoot replaces the current list with an empty one instead of
        // keeping the old folders.
        _folders.value = runCatching { container.api.foldersRoot() }.getOrElse { emptyList() }
    }

    @OptIn(kotlinx.coroutines.FlowPreview::class)
    fun observeQuery() {
        viewModelScope.launch {
            // Searches run only after 400 ms without a new query value, and a failed search leaves
            // results null.
            query.debounce(400).collect { value ->
                val trimmed = value.trim()
                // Queries shorter than three characters clear the results instead of searching.
                results.value = if (trimmed.length < 3) null else runCatching { container.api.search(trimmed) }.getOrNull()
            }
        }
    }
}
