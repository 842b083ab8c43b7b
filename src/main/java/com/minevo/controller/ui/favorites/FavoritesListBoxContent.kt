/*
 * Shows one favorites list, picked by a kind string, as a full-size lazy column inside the calling
 * box. Tracks, radios, folders, albums and artists are read from the favorites state, and
 * playlists from a separate playlists state. Play actions run as coroutines on the passed scope.
 * Favorite toggles and pending track or playlist choices go straight to the view model, while
 * folder, album, artist and playlist taps are handed to the container's nav bus. A kind with no
 * matching branch shows an empty placeholder.
 */
package com.minevo.controller.ui.favorites

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.minevo.controller.R
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.FavoritesDto
import com.minevo.controller.data.dto.PlaylistDto
import com.minevo.controller.ui.components.EmptyBox
import com.minevo.controller.ui.theme.AppColorScheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lazy list content for the favorites pull-to-refresh box, keyed by [kind].
 */
@Composable
internal fun BoxScope.FavoritesListBoxContent(
    kind: String,
    favoritesState: State<FavoritesDto>,
    scope: CoroutineScope,
    vm: FavoritesViewModel,
    container: AppContainer,
    c: AppColorScheme,
    playlistsState: State<List<PlaylistDto>>,
) {
    // The kind must match one of these strings exactly. A value such as "Tracks" falls to the else
    // branch and shows the placeholder, while a known kind whose list is empty still renders an
    // empty column.
    when (kind) {
        "tracks" -> {
            LazyColumn(
                Modifier.fillMaxSize(),
            ) {
                // The list is read once for each build of the lazy content. Each row and its
                // handlers capture the track from that snapshot, so a tap acts on the track that
                // row displayed.
                val tracks = favoritesState.value.tracks
                // Rows are created by count and looked up by index, with no item key, so a row is
                // identified only by its position; a list of 3 tracks yields indices 0, 1 and 2.
                items(
                    tracks.size,
                ) { i ->
                    val track = tracks[i]
                    // Adding to a playlist only stores the track on the view model, and the
                    // favorite toggle is called directly rather than launched on the scope.
                    FavoriteTrackRow(
                        track = track,
                        onClick = {
                            scope.launch {
                                // Playback is launched on the caller's scope, so the click handler
                                // returns at once.
                                vm.playTrackNow(track.id)
                            }
                        },
                        onLongClick = {
                            scope.launch {
                                // A long press calls the play-next path instead of play-now.
                                vm.playTrackNext(track.id)
                            }
                        },
                        onAddToPlaylistClick = {
                            vm.addToPlaylistTrack = track
                        },
                        onFavoriteClick = { vm.toggleFavoriteTrack(track) },
                    )
                }
            }
        }
        "radio" -> {
            LazyColumn(
                Modifier.fillMaxSize(),
            ) {
                // Each radio handler indexes radios[i] when it runs, but radios is the list
                // captured in this build, so the element matches the row shown.
                val radios = favoritesState.value.radios
                items(
                    radios.size,
                ) { i ->
                    FavoriteRadioRow(
                        radio = radios[i],
                        onClick = { scope.launch { vm.playRadioNow(radios[i]) } },
                        onLongClick = {
                            scope.launch { vm.playRadioNext(radios[i]) }
                        },
                        onFavoriteClick = { vm.toggleFavoriteRadio(radios[i]) },
                    )
                }
            }
        }
        "folders" -> {
            LazyColumn(
                Modifier.fillMaxSize(),
            ) {
                // Folders, like albums and artists, offer no play actions; a tap only hands the
                // item to the nav bus.
                val folders = favoritesState.value.folders
                items(
                    folders.size,
                ) { i ->
                    FavoriteFolderRow(
                        folder = folders[i],
                        onClick = { container.navBus.openFolder(folders[i]) },
                    )
                }
            }
        }
        "playlists" -> {
            LazyColumn(
                Modifier.fillMaxSize(),
            ) {
                // Playlists come from their own state rather than the favorites state, so this
                // branch ignores favoritesState.
                val playlists = playlistsState.value
                // Rename and delete only store the chosen playlist on the view model, while
                // play-now and play-next pass just its id.
                items(
                    playlists.size,
                ) { i ->
                    PlaylistRow(
                        playlist = playlists[i],
                        onClick = { container.navBus.openPlaylist(playlists[i]) },
                        onPlayNow = { scope.launch { vm.playPlaylistNow(playlists[i].id) } },
                        onPlayNext = { scope.launch { vm.playPlaylistNext(playlists[i].id) } },
                        onRename = { vm.renamePlaylist = playlists[i] },
                        onDelete = { vm.deletePlaylist = playlists[i] },
                    )
                }
            }
        }
        "albums" -> {
            LazyColumn(
                Modifier.fillMaxSize(),
            ) {
                val albums = favoritesState.value.albums
                items(
                    albums.size,
                ) { i ->
                    FavoriteAlbumRow(
                        album = albums[i],
                        onClick = { container.navBus.openAlbum(albums[i]) },
                    )
                }
            }
        }
        "artists" -> {
            LazyColumn(
                Modifier.fillMaxSize(),
            ) {
                val artists = favoritesState.value.artists
                items(
                    artists.size,
                ) { i ->
                    FavoriteArtistRow(
                        artist = artists[i],
                        onClick = { container.navBus.openArtist(artists[i]) },
                    )
                }
            }
        }
        else -> EmptyBox(
            stringResource(R.string.fav_empty),
            icon = Icons.Rounded.Favorite,
        )
    }
}
