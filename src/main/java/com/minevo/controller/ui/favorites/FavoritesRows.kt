package com.minevo.controller.ui.favorites

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.CoverDto
import com.minevo.controller.data.dto.FavoriteRadioDto
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.PlaylistDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.components.AlbumArt
import com.minevo.controller.ui.theme.LocalAppColors

/** A favorites row: artwork, title, subtitle, then the row's own buttons. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun FavoriteRow(
    title: String,
    subtitle: String,
    cover: String?,
    icon: ImageVector,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val c = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AlbumArt(cover, 44.dp, 8.dp, icon)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = c.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = c.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
            }
        }
        actions()
    }
}

@Composable
private fun coverOf(cover: CoverDto?): String? = cover?.let { LocalContainer.current.coverUrl(it.url) }

/** The heart of a favorited item; a tap takes the item out of the favorites. */
@Composable
private fun FavoriteButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Rounded.Favorite, stringResource(R.string.favorite_remove), tint = LocalAppColors.current.primary)
    }
}

@Composable
internal fun RecentTrackRow(
    track: TrackDto,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onBookmarksClick: () -> Unit,
    onFavoriteClick: () -> Unit,
) = FavoriteRow(
    track.title.orEmpty(),
    listOfNotNull(track.artist, track.album).joinToString(" · "),
    coverOf(track.cover),
    Icons.Rounded.MusicNote,
    onClick,
    onLongClick,
) {
    IconButton(onClick = onBookmarksClick) {
        Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, stringResource(R.string.add_to_playlist), tint = LocalAppColors.current.onSurfaceVariant)
    }
    FavoriteButton(onFavoriteClick)
}

@Composable
internal fun RecentRadioRow(radio: FavoriteRadioDto, onClick: () -> Unit, onLongClick: () -> Unit, onFavoriteClick: () -> Unit) =
    FavoriteRow(
        radio.name,
        listOf(radio.codec, radio.bitrate.takeIf { it > 0 }?.let { "$it kbps" }.orEmpty()).filter { it.isNotEmpty() }.joinToString(" · "),
        radio.favicon,
        Icons.Rounded.Radio,
        onClick,
        onLongClick,
    ) { FavoriteButton(onFavoriteClick) }

@Composable
internal fun RecentFolderRow(folder: FolderDto, onClick: () -> Unit) =
    FavoriteRow(folder.name, stringResource(R.string.folder_counts, folder.subfolderCount, folder.trackCount), coverOf(folder.cover), Icons.Rounded.Folder, onClick)

@Composable
internal fun RecentAlbumRow(album: AlbumDto, onClick: () -> Unit) =
    FavoriteRow(album.title.orEmpty(), album.artist.orEmpty(), coverOf(album.cover), Icons.Rounded.Album, onClick)

@Composable
internal fun RecentArtistRow(artist: ArtistDto, onClick: () -> Unit) =
    FavoriteRow(artist.name.orEmpty(), stringResource(R.string.artist_counts, artist.albums, artist.tracks), coverOf(artist.cover), Icons.Rounded.Person, onClick)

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
) = FavoriteRow(
    playlist.name,
    "${stringResource(R.string.playlist_tracks)}: ${playlist.items}",
    coverOf(playlist.cover),
    Icons.AutoMirrored.Rounded.QueueMusic,
    onClick,
) {
    val tint = LocalAppColors.current.onSurfaceVariant
    IconButton(onClick = onPlayNow) { Icon(Icons.Rounded.PlayArrow, stringResource(R.string.player_play), tint = tint) }
    IconButton(onClick = onPlayNext) { Icon(Icons.AutoMirrored.Rounded.PlaylistPlay, null, tint = tint) }
}
