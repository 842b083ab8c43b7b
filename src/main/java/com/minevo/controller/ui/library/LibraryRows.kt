/*
 * Row composables and list plumbing for the library screens. The rows map DTOs onto ListRow,
 * replace missing titles and artists with the unknown texts, and turn artist sentinels into their
 * own labels through artistName. PagedList and pagedItems drive paging. The last composed row
 * launches loadMore while the list is not done, and a spinner row follows while a page is loading.
 */
package com.minevo.controller.ui.library

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.net.PagedModel
import com.minevo.controller.ui.components.EmptyBox
import com.minevo.controller.ui.components.ListRow
import com.minevo.controller.ui.components.coverOf
import com.minevo.controller.ui.formatMs
import com.minevo.controller.ui.theme.EdgeToEdgeTopBar
import com.minevo.controller.ui.theme.LocalAppColors

/** An artist's display name; the server's sentinels get their own texts. */
@Composable
internal fun artistName(name: String?, sentinel: String?): String = when (sentinel) {
    "unknown_artist" -> stringResource(R.string.sentinel_unknown_artist)
    "various_artists" -> stringResource(R.string.sentinel_various_artists)
    else -> name ?: stringResource(R.string.unknown_artist)
}

/**
 * No placeholder is passed, so ListRow's music-note icon stands in for missing art.
 */
@Composable
internal fun AlbumRow(album: AlbumDto, onClick: () -> Unit) = ListRow(
    album.title ?: stringResource(R.string.unknown_album),
    album.artist ?: stringResource(R.string.unknown_artist),
    coverOf(album.cover),
    onClick,
)

/**
 * The title passes through artistName, so a sentinel overrides whatever name was sent.
 */
@Composable
internal fun ArtistRow(artist: ArtistDto, onClick: () -> Unit) = ListRow(
    artistName(artist.name, artist.sentinel),
    stringResource(R.string.artist_counts, artist.albums, artist.tracks),
    coverOf(artist.cover),
    onClick,
)

/**
 * The subtitle always has two parts, artist then album, each with its unknown fallback. A track
 * with neither shows both unknown texts. The trailing duration comes from formatMs and is blank
 * when durationMs is null.
 */
@Composable
internal fun TrackRow(track: TrackDto, onClick: () -> Unit) = ListRow(
    track.title.orEmpty(),
    listOf(artistName(track.artist, track.artistSentinel), track.album ?: stringResource(R.string.unknown_album)).joinToString(" · "),
    coverOf(track.cover),
    onClick,
) { Text(track.durationMs?.let(::formatMs).orEmpty(), color = LocalAppColors.current.slate500, style = MaterialTheme.typography.labelSmall) }

/**
 * Same content as FavoriteFolderRow, but with ListRow's default music-note placeholder instead of
 * the folder icon.
 */
@Composable
internal fun FolderRow(folder: FolderDto, onClick: () -> Unit) = ListRow(
    folder.name,
    stringResource(R.string.folder_counts, folder.subfolderCount, folder.trackCount),
    coverOf(folder.cover),
    onClick,
)

/** Top bar with a back button and a title. */
@Composable
internal fun BackTopBar(title: String, onBack: () -> Unit) {
    EdgeToEdgeTopBar {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back)) }
        // A long title is cut to one line with an ellipsis.
        Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** The items of [model] as rows; reaching the last row asks for the next page. */
@Composable
internal fun <T> PagedList(model: PagedModel<T>, row: @Composable (T) -> Unit) {
    val state by model.state.collectAsState()
    // Keyed on the model, this runs once per model. It reads state at launch, so a model that
    // already holds items is not reloaded, and an empty one gets its first page.
    LaunchedEffect(model) { if (state.items.isEmpty()) model.loadMore() }
    LazyColumn(Modifier.fillMaxWidth()) {
        pagedItems(state.items, state.done, state.loading, { model.loadMore() }, row)
        // The empty message waits for done, so an empty list that is still loading shows only the
        // spinner.
        if (state.done && state.items.isEmpty()) item { EmptyBox(stringResource(R.string.library_empty)) }
        // An error is shown below the existing rows without removing them. A null message gives a
        // blank line.
        state.error?.let { item { Text(it.message.orEmpty(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) } }
    }
}

/** Rows of a paged list; the last one loads more while the list is not done. */
internal fun <T> LazyListScope.pagedItems(
    items: List<T>,
    done: Boolean,
    loading: Boolean,
    loadMore: suspend () -> Unit,
    row: @Composable (T) -> Unit,
) {
    // Rows are built by index so each can be compared against lastIndex. When the last row
    // composes and the list is not done, the effect keyed on items.size calls loadMore. After a
    // page arrives the key changes and the new last row asks again. With 50 items, row 49 asks for
    // more; once 100 arrive, row 99 does.
    items(items.size) { i ->
        if (i == items.lastIndex && !done) LaunchedEffect(items.size) { loadMore() }
        row(items[i])
    }
    // The spinner is an extra item after the rows and is shown only while loading.
    if (loading) item { CircularProgressIndicator(Modifier.padding(16.dp)) }
}
