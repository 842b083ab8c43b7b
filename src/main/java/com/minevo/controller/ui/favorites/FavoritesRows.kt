/*
 * Row composables for the favorites lists. Each maps one DTO kind onto ListRow with its own
 * placeholder icon and subtitle. Tracks and radios carry a filled heart whose tap is handed to the
 * caller as onFavoriteClick, and tracks also offer add-to-playlist. Folders, albums and artists
 * are plain tappable rows. PlaylistRow takes rename and delete callbacks but draws buttons only
 * for play now and play next.
 */
package com.minevo.controller.ui.favorites

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.automirrored.rounded.PlaylistPlay
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.minevo.controller.R
import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.FavoriteRadioDto
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.PlaylistDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.ui.components.ListRow
import com.minevo.controller.ui.components.coverOf
import com.minevo.controller.ui.theme.LocalAppColors

/** The heart of a favorited item; a tap takes the item out of the favorites. */
@Composable
private fun FavoriteButton(onClick: () -> Unit) {
    // The content description lets screen readers announce the remove action instead of just a
    // heart.
    IconButton(onClick = onClick) {
        Icon(Icons.Rounded.Favorite, stringResource(R.string.favorite_remove), tint = LocalAppColors.current.primary)
    }
}

/**
 * The subtitle joins artist and album with " · " after dropping nulls. A track with only an artist
 * shows just the artist; one with neither gets an empty subtitle, so ListRow shows the title
 * alone. Taps and long taps go to ListRow, followed by two trailing buttons: add to playlist, then
 * the heart.
 */
@Composable
internal fun FavoriteTrackRow(
    track: TrackDto,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onAddToPlaylistClick: () -> Unit,
    onFavoriteClick: () -> Unit,
) = ListRow(
    track.title.orEmpty(),
    listOfNotNull(track.artist, track.album).joinToString(" · "),
    coverOf(track.cover),
    onClick,
    Icons.Rounded.MusicNote,
    onLongClick,
) {
    IconButton(onClick = onAddToPlaylistClick) {
        Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, stringResource(R.string.add_to_playlist), tint = LocalAppColors.current.onSurfaceVariant)
    }
    FavoriteButton(onFavoriteClick)
}

/**
 * The subtitle is codec and bitrate joined by " · ": codec MP3 with bitrate 128 gives "MP3 · 128
 * kbps". A bitrate of 0 or less drops the kbps part, leaving "MP3". favicon is used as the image
 * address as it is, without going through coverOf.
 */
@Composable
internal fun FavoriteRadioRow(radio: FavoriteRadioDto, onClick: () -> Unit, onLongClick: () -> Unit, onFavoriteClick: () -> Unit) =
    ListRow(
        radio.name,
        listOf(radio.codec, radio.bitrate.takeIf { it > 0 }?.let { "$it kbps" }.orEmpty()).filter { it.isNotEmpty() }.joinToString(" · "),
        radio.favicon,
        onClick,
        Icons.Rounded.Radio,
        onLongClick,
    ) { FavoriteButton(onFavoriteClick) }

/**
 * folder_counts receives the subfolder count first, then the track count.
 */
@Composable
internal fun FavoriteFolderRow(folder: FolderDto, onClick: () -> Unit) =
    ListRow(folder.name, stringResource(R.string.folder_counts, folder.subfolderCount, folder.trackCount), coverOf(folder.cover), onClick, Icons.Rounded.Folder)

/**
 * A missing title or artist shows as blank here, not as the unknown texts that AlbumRow uses.
 */
@Composable
internal fun FavoriteAlbumRow(album: AlbumDto, onClick: () -> Unit) =
    ListRow(album.title.orEmpty(), album.artist.orEmpty(), coverOf(album.cover), onClick, Icons.Rounded.Album)

/**
 * Shows artist.name as sent, blank when null, with the album and track counts below it.
 */
@Composable
internal fun FavoriteArtistRow(artist: ArtistDto, onClick: () -> Unit) =
    ListRow(artist.name.orEmpty(), stringResource(R.string.artist_counts, artist.albums, artist.tracks), coverOf(artist.cover), onClick, Icons.Rounded.Person)

/** A playlist with play-now and play-next buttons; renaming and deleting have no server call. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun PlaylistRow(
    playlist: PlaylistDto,
    onClick: () -> Unit,
    onPlayNow: () -> Unit,
    onPlayNext: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
) = ListRow(
    playlist.name,
    "${stringResource(R.string.playlist_tracks)}: ${playlist.items}",
    coverOf(playlist.cover),
    onClick,
    Icons.AutoMirrored.Rounded.QueueMusic,
) {
    // The subtitle shows the playlist_tracks label followed by playlist.items. The tint is read
    // once and shared by both buttons.
    val tint = LocalAppColors.current.onSurfaceVariant
    IconButton(onClick = onPlayNow) { Icon(Icons.Rounded.PlayArrow, stringResource(R.string.player_play), tint = tint) }
    IconButton(onClick = onPlayNext) { Icon(Icons.AutoMirrored.Rounded.PlaylistPlay, null, tint = tint) }
}
