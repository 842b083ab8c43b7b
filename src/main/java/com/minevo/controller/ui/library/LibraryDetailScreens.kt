/*
 * Detail screens for an album, an artist and a folder. Each builds its view model from the id and
 * the container, collects its flows as state and draws one LazyColumn. That list holds a spinner
 * only while loading with nothing yet, then a DetailHeader once the entity arrives, then its rows.
 * Tapping a track asks the view model to play it by id. Tapping an album or subfolder hands a
 * route string to onNavigate. Artist tracks are paged through pagedItems, while album and folder
 * lists arrive whole.
 */
package com.minevo.controller.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.appViewModel
import com.minevo.controller.ui.components.AlbumArt
import com.minevo.controller.ui.components.SectionHead
import com.minevo.controller.ui.components.coverOf
import com.minevo.controller.ui.theme.LocalAppColors

/** Header: artwork, title, subtitle and an optional play-all button. */
@Composable
private fun DetailHeader(title: String, subtitle: String, cover: String?, onPlayAll: (() -> Unit)?) {
    val c = LocalAppColors.current
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // Radius 12 dp replaces the default 8 dp for this larger 96 dp art.
        AlbumArt(cover, 96.dp, 12.dp)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, color = c.onBackground, style = MaterialTheme.typography.titleLarge)
            Text(subtitle, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // With no onPlayAll the button is omitted rather than disabled. The artist screen
            // always passes null.
            onPlayAll?.let { Button(onClick = it) { Text(stringResource(R.string.play_all)) } }
        }
    }
}

@Composable
private fun Loading() = CircularProgressIndicator(Modifier.padding(16.dp))

@Composable
fun AlbumDetailScreen(id: String, onBack: () -> Unit) {
    val container = LocalContainer.current
    val vm: AlbumDetailViewModel = appViewModel { AlbumDetailViewModel(id, container) }
    val data by vm.state.collectAsState()
    val loading by vm.loading.collectAsState()
    // data is null until the first load returns. Its first part is the album and its second part
    // is the track list.
    val album = data?.first
    Scaffold(topBar = { BackTopBar(album?.title ?: stringResource(R.string.unknown_album), onBack) }) { inner ->
        LazyColumn(Modifier.padding(inner).fillMaxSize()) {
            // The spinner appears only on a first load. Loading again with an album already
            // present keeps the content and shows no spinner.
            if (loading && album == null) item { Loading() }
            album?.let {
                item {
                    // The bound reference to playAll is never null, so an album header always
                    // shows the play-all button.
                    DetailHeader(
                        it.title ?: stringResource(R.string.unknown_album),
                        it.artist ?: stringResource(R.string.unknown_artist),
                        coverOf(it.cover),
                        vm::playAll,
                    )
                }
            }
            // A missing pair or empty track list gives no rows. Each row plays its own track by
            // id.
            items(data?.second.orEmpty()) { track -> TrackRow(track) { vm.playTrack(track.id) } }
        }
    }
}

@Composable
fun ArtistDetailScreen(id: String, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val container = LocalContainer.current
    val vm: ArtistDetailViewModel = appViewModel { ArtistDetailViewModel(id, container) }
    val artist by vm.artist.collectAsState()
    val albums by vm.albums.collectAsState()
    // tracks is a paged model; its state carries the items plus done and loading flags.
    val tracks by vm.tracks.state.collectAsState()
    val loading by vm.loading.collectAsState()
    // Computed once, so the top bar and the header show the same name, including the sentinel
    // texts.
    val name = artistName(artist?.name, artist?.sentinel)
    Scaffold(topBar = { BackTopBar(name, onBack) }) { inner ->
        LazyColumn(Modifier.padding(inner).fillMaxSize()) {
            if (loading && artist == null) item { Loading() }
            artist?.let {
                item {
                    DetailHeader(
                        name,
                        stringResource(R.string.artist_counts, it.albums, it.tracks),
                        coverOf(it.cover),
                        null,
                    )
                }
            }
            // Section headings appear only when their list has rows, so an artist without albums
            // goes straight to the tracks heading.
            if (albums.isNotEmpty()) item { Column(Modifier.padding(horizontal = 16.dp)) { SectionHead(stringResource(R.string.artist_albums)) } }
            // Albums open through the route "album/<id>", which the caller navigates to.
            items(albums) { album -> AlbumRow(album) { onNavigate("album/${album.id}") } }
            if (tracks.items.isNotEmpty()) item { Column(Modifier.padding(horizontal = 16.dp)) { SectionHead(stringResource(R.string.tab_tracks)) } }
            // pagedItems calls loadMore only from the last row, so with no tracks yet it never
            // starts the first page here.
            pagedItems(tracks.items, tracks.done, tracks.loading, { vm.tracks.loadMore() }) { track ->
                TrackRow(track) { vm.playTrack(track.id) }
            }
        }
    }
}

@Composable
fun FolderDetailScreen(folderId: String, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val container = LocalContainer.current
    val vm: FolderDetailViewModel = appViewModel { FolderDetailViewModel(folderId, container) }
    val folder by vm.folder.collectAsState()
    val subfolders by vm.subfolders.collectAsState()
    val tracks by vm.tracks.collectAsState()
    val playable by vm.playable.collectAsState()
    val loading by vm.loading.collectAsState()
    val c = LocalAppColors.current
    // The top bar title is blank until the folder loads.
    Scaffold(topBar = { BackTopBar(folder?.name.orEmpty(), onBack) }) { inner ->
        LazyColumn(Modifier.padding(inner).fillMaxSize()) {
            if (loading && folder == null) item { Loading() }
            folder?.let {
                item {
                    DetailHeader(
                        it.name,
                        stringResource(R.string.folder_counts, it.subfolderCount, it.trackCount),
                        coverOf(it.cover),
                        vm::playAll.takeIf { playable.isNotEmpty() },
                    )
                }
            }
            if (subfolders.isNotEmpty()) {
                item {
                    // The count is playable.size minus tracks.size: 30 playable tracks with 8
                    // direct ones shows 22.
                    Text(
                        "${stringResource(R.string.folder_subfolder_tracks)}: ${playable.size - tracks.size}",
                        Modifier.padding(horizontal = 16.dp),
                        color = c.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // Subfolders are listed before the folder's own tracks, and each opens through the
            // route "folder/<id>".
            items(subfolders) { sub -> FolderRow(sub) { onNavigate("folder/${sub.id}") } }
            if (tracks.isNotEmpty()) {
                // The heading counts the loaded tracks list, not the folder's trackCount.
                item { Column(Modifier.padding(horizontal = 16.dp)) { SectionHead(stringResource(R.string.folder_track_count, tracks.size)) } }
            }
            items(tracks) { track -> TrackRow(track) { vm.playTrack(track.id) } }
        }
    }
}
