package com.minevo.controller.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.data.dto.SearchDto
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.appViewModel
import com.minevo.controller.ui.components.EmptyBox
import com.minevo.controller.ui.components.SectionHead
import com.minevo.controller.ui.theme.LocalAppColors
import kotlinx.coroutines.launch

/** Library: title, search and tab pills over a pager of albums, artists, tracks and folders. */
@Composable
fun LibraryScreen(onNavigate: (String) -> Unit) {
    val container = LocalContainer.current
    val vm: LibraryViewModel = appViewModel { LibraryViewModel(container) }
    val c = LocalAppColors.current
    val query = vm.query.collectAsState()
    val hits = vm.results.collectAsState()
    val tabs = listOf(
        stringResource(R.string.tab_albums),
        stringResource(R.string.tab_artists),
        stringResource(R.string.tab_tracks),
        stringResource(R.string.tab_folders),
    )
    val pagerState = rememberPagerState { tabs.size }
    val scope = rememberCoroutineScope()
    val play: (String) -> Unit = { id -> scope.launch { vm.commands.playTrackNow(id, "library") } }
    LaunchedEffect(Unit) { vm.observeQuery() }
    LaunchedEffect(Unit) { vm.loadFolders() }

    Column(Modifier.fillMaxSize().background(c.background)) {
        LibraryScreenContent(c, vm, query, tabs, pagerState, scope, hits)
        val results = hits.value
        if (results != null) {
            SearchResults(results, onNavigate, play)
        } else {
            HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
                when (page) {
                    0 -> PagedList(vm.albums) { AlbumRow(it) { onNavigate("album/${it.id}") } }
                    1 -> PagedList(vm.artists) { ArtistRow(it) { onNavigate("artist/${it.id}") } }
                    2 -> PagedList(vm.tracks) { TrackRow(it) { play(it.id) } }
                    else -> {
                        val folders by vm.folders.collectAsState()
                        LazyColumn(Modifier.fillMaxSize()) {
                            items(folders) { FolderRow(it) { onNavigate("folder/${it.id}") } }
                            if (folders.isEmpty()) item { EmptyBox(stringResource(R.string.library_empty)) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SearchResults(results: SearchDto, onNavigate: (String) -> Unit, play: (String) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        if (results.artists.isNotEmpty()) item { Box(Modifier.padding(horizontal = 16.dp)) { SectionHead(stringResource(R.string.tab_artists)) } }
        items(results.artists) { hit -> ArtistRow(hit.artist) { onNavigate("artist/${hit.artist.id}") } }
        if (results.albums.isNotEmpty()) item { Box(Modifier.padding(horizontal = 16.dp)) { SectionHead(stringResource(R.string.tab_albums)) } }
        items(results.albums) { hit -> AlbumRow(hit.album) { onNavigate("album/${hit.album.id}") } }
        if (results.tracks.isNotEmpty()) item { Box(Modifier.padding(horizontal = 16.dp)) { SectionHead(stringResource(R.string.tab_tracks)) } }
        items(results.tracks) { hit -> TrackRow(hit.track) { play(hit.track.id) } }
        if (results.artists.isEmpty() && results.albums.isEmpty() && results.tracks.isEmpty()) {
            item { EmptyBox(stringResource(R.string.library_empty)) }
        }
    }
}

/** One tab pill; the selected one is filled with the primary container colour. */
@Composable
internal fun TabPill(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = LocalAppColors.current
    Box(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) c.primaryContainer else c.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (selected) c.primary else c.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}
