/*
 * Builds the favorites home screen and the full list screen for one kind of favorite.
 * FavoritesScreen shows six gradient cards whose counts come from the view model's state and
 * playlists flows, and each card navigates to a "favorites/<kind>" route. Below the cards it shows
 * a short mix of favorites: recentMix builds the mix and RecentFavoriteRow draws each entry.
 * FavoritesListScreen takes a kind string, wraps FavoritesListBoxContent in a pull-to-refresh box,
 * and overlays an add-to-playlist dialog while the view model's addToPlaylistTrack is non-null.
 * Both screens get a FavoritesViewModel through appViewModel and call load() once when they enter
 * composition.
 */
package com.minevo.controller.ui.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.minevo.controller.R
import com.minevo.controller.data.dto.FavoritesDto
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.appViewModel
import com.minevo.controller.ui.components.AlbumArt
import com.minevo.controller.ui.components.coverOf
import com.minevo.controller.ui.theme.EdgeToEdgeTopBar
import com.minevo.controller.ui.theme.LocalAppColors

import kotlinx.coroutines.launch

/**
 * Each category has a two-stop gradient, which FavoriteCategoryCard passes to Brush.linearGradient
 * as the card background.
 */
private val ArtistsGradient = listOf(Color(0xFF6A1B9A), Color(0xFFAA40BD))
private val FoldersGradient = listOf(Color(0xFF1565C0), Color(0xFF3B97E1))
private val AlbumsGradient = listOf(Color(0xFFE65100), Color(0xFFEE920A))
private val TracksGradient = listOf(Color(0xFF2E7D32), Color(0xFF59B95E))
private val RadioGradient = listOf(Color(0xFF00695C), Color(0xFF4DB6AC))
private val PlaylistsGradient = listOf(Color(0xFF283593), Color(0xFF7986CB))

@Composable
fun FavoritesScreen(navigate: (String) -> Unit) {
    val container = LocalContainer.current
    val vm: FavoritesViewModel = appViewModel { FavoritesViewModel(container) }
    // The by delegates unwrap the collected State, so any new value on the state or playlists flow
    // recomposes this screen and updates the card counts and the mix.
    val state by vm.state.collectAsState()
    val playlists by vm.playlists.collectAsState()
    val c = LocalAppColors.current
    // LaunchedEffect(Unit) runs once each time the screen enters composition, not on every
    // recomposition; the default argument of load is used here, while the list screen passes true
    // on pull-to-refresh.
    LaunchedEffect(Unit) { vm.load() }

    Column(
        Modifier
            .fillMaxSize()
            .background(c.background)
            .padding(horizontal = 16.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.nav_favorites), color = c.onBackground, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))

        // Tarjetas por categoría, de dos en dos; cada una abre la lista
        // completa de ese tipo de favorito.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The cards sit two per row, each with weight(1f) so both share the row width equally;
            // the count is the current size of that list, so it reads 0 until load fills the
            // state.
            FavoriteCategoryCard(
                title = stringResource(R.string.fav_albums),
                count = state.albums.size,
                gradient = AlbumsGradient,
                icon = Icons.Rounded.Album,
                modifier = Modifier.weight(1f),
                onClick = { navigate("favorites/albums") },
            )
            // Each route suffix is one of the six strings that FavoritesListScreen's title when
            // recognises; any other kind there gets an empty title.
            FavoriteCategoryCard(
                title = stringResource(R.string.fav_artists),
                count = state.artists.size,
                gradient = ArtistsGradient,
                icon = Icons.Rounded.Person,
                modifier = Modifier.weight(1f),
                onClick = { navigate("favorites/artists") },
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FavoriteCategoryCard(
                title = stringResource(R.string.fav_radio),
                count = state.radios.size,
                gradient = RadioGradient,
                icon = Icons.Rounded.Radio,
                modifier = Modifier.weight(1f),
                onClick = { navigate("favorites/radio") },
            )
            // Unlike the other five cards, this count comes from the separate playlists flow and
            // not from the FavoritesDto state.
            FavoriteCategoryCard(
                title = stringResource(R.string.fav_playlists),
                count = playlists.size,
                gradient = PlaylistsGradient,
                icon = Icons.Rounded.QueueMusic,
                modifier = Modifier.weight(1f),
                onClick = { navigate("favorites/playlists") },
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FavoriteCategoryCard(
                title = stringResource(R.string.fav_tracks),
                count = state.tracks.size,
                gradient = TracksGradient,
                icon = Icons.Rounded.MusicNote,
                modifier = Modifier.weight(1f),
                onClick = { navigate("favorites/tracks") },
            )
            FavoriteCategoryCard(
                title = stringResource(R.string.fav_folders),
                count = state.folders.size,
                gradient = FoldersGradient,
                icon = Icons.Rounded.Folder,
                modifier = Modifier.weight(1f),
                onClick = { navigate("favorites/folders") },
            )
        }

        // "Recientes" — mezcla breve de los favoritos de todos los tipos,
        // en round-robin: el primero de cada categoría, luego el segundo de
        // cada una, etc.
        val recent = recentMix(state)
        // The whole section, heading included, is skipped when recentMix returns nothing, which
        // happens when tracks, albums, artists and folders are all empty; radio and playlist
        // favorites never count here.
        if (recent.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icon(Icons.Rounded.History, null, tint = c.onSurfaceVariant, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(
                    stringResource(R.string.fav_recent),
                    color = c.onBackground,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(8.dp))
            // The view model is passed down so that a track row can start playback through it.
            for (entry in recent) RecentFavoriteRow(entry, vm)
        }
    }
}

/**
 * Mezcla las cuatro listas de favoritos en una lista de hasta 8 entries:
 * round-robin del primero de cada categoría, después el segundo, etc.
 * Si dos entries coinciden (mismo tipo + id) solo se conserva la primera.
 */
internal fun recentMix(state: FavoritesDto): List<RecentEntry> {
    // Only four sources are mixed, in a fixed order: tracks, albums, artists, folders; within each
    // round the entries follow that order.
    val sources = listOf<Sequence<RecentEntry>>(
        state.tracks.asSequence().map { RecentEntry.TrackItem(it) },
        state.albums.asSequence().map { RecentEntry.AlbumItem(it) },
        state.artists.asSequence().map { RecentEntry.ArtistItem(it) },
        state.folders.asSequence().map { RecentEntry.FolderItem(it) },
    )
    // The raw list holds at most 32 entries (8 rounds × 4 sources). Deduplication runs before
    // take(8), so repeated entries don't use up any of the 8 slots.
    return buildList {
        for (round in 0 until 8) {
            var advanced = false
            for (src in sources) {
                // Each round walks each sequence again from its start and skips round items, so
                // the cost grows with the round. Example: tracks [t1,t2,t3], albums [a1], artists
                // [], folders [f1,f2] give round 0 → t1,a1,f1, round 1 → t2,f2, round 2 → t3, and
                // round 3 adds nothing, so the result is t1,a1,f1,t2,f2,t3.
                val pick = src.drop(round).firstOrNull()
                if (pick != null) {
                    add(pick)
                    advanced = true
                }
            }
            // If no source had an item at this index, no source has one at any later index either,
            // so the loop stops early and skips the empty rounds.
            if (!advanced) break
        }
    }.distinctBy { entry ->
        when (entry) {
            is RecentEntry.TrackItem -> "t:${entry.track.id}"
            is RecentEntry.AlbumItem -> "a:${entry.album.id}"
            is RecentEntry.ArtistItem -> "r:${entry.artist.id}"
            is RecentEntry.FolderItem -> "f:${entry.folder.id}"
        }
    }.take(8)
}

/**
 * Each when branch assigns all five vals, so Kotlin's definite-assignment check makes sure every
 * RecentEntry subtype sets every field. Only track entries start an action when the row is
 * clicked.
 */
@Composable
private fun RecentFavoriteRow(entry: RecentEntry, vm: FavoritesViewModel) {
    val c = LocalAppColors.current
    // The scope belongs to this row's composition, so a playback coroutine started from it is
    // cancelled if the row leaves composition.
    val scope = rememberCoroutineScope()
    val title: String
    val subtitle: String
    val cover: String?
    val icon: ImageVector
    val onClick: () -> Unit
    when (entry) {
        is RecentEntry.TrackItem -> {
            title = entry.track.title.orEmpty()
            // Null parts are dropped before joining. Artist "A" with album "B" gives "A · B",
            // artist "A" alone gives "A", and both null gives "", which hides the subtitle line
            // further down.
            subtitle = listOfNotNull(entry.track.artist, entry.track.album).joinToString(" · ")
            cover = coverOf(entry.track.cover)
            icon = Icons.Rounded.MusicNote
            // The click starts playRecentFavoriteTrack in a coroutine, so the suspend work runs
            // off the click handler.
            onClick = { scope.launch { playRecentFavoriteTrack(vm, entry) } }
        }
        is RecentEntry.AlbumItem -> {
            title = entry.album.title.orEmpty()
            subtitle = entry.album.artist.orEmpty()
            cover = coverOf(entry.album.cover)
            icon = Icons.Rounded.Album
            onClick = {}
        }
        is RecentEntry.ArtistItem -> {
            title = entry.artist.name.orEmpty()
            // An empty subtitle makes the second Text line skip composition, so artist and folder
            // rows show only one line.
            subtitle = ""
            cover = coverOf(entry.artist.cover)
            icon = Icons.Rounded.Person
            onClick = {}
        }
        is RecentEntry.FolderItem -> {
            // The name is used without orEmpty, unlike the other titles, because the type allows
            // it to be used directly as a String.
            title = entry.folder.name
            subtitle = ""
            cover = coverOf(entry.folder.cover)
            icon = Icons.Rounded.Folder
            onClick = {}
        }
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = 5.dp),
    ) {
        AlbumArt(cover, 40.dp, 8.dp, icon)
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(title, color = c.onSurface, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Both lines keep to one line and end with an ellipsis, so a long title or subtitle
            // can't change the row height.
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * The card has a fixed height of 82.dp and a transparent container color, so the gradient Column
 * behind it fills the whole rounded shape. SpaceBetween places the icon and count badge at the top
 * and the title at the bottom, and the whole card responds to a click.
 */
@Composable
private fun FavoriteCategoryCard(
    title: String,
    count: Int,
    gradient: List<Color>,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        modifier = modifier
            .height(82.dp)
            .clickable(onClick = onClick),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Brush.linearGradient(gradient))
                .padding(12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = Color.White.copy(alpha = 0.9f), modifier = Modifier.size(28.dp))
                // The weighted spacer takes up the free width and pushes the count badge to the
                // right edge of the row.
                Spacer(Modifier.weight(1f))
                // The badge is a circle-clipped box with a translucent white fill; the padding
                // inside it sizes the pill around the count text.
                Box(
                    Modifier
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.25f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    Text(count.toString(), color = Color.White, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                }
            }
            Text(title, color = Color.White, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Pantalla simple con toda la lista de un tipo de favorito. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesListScreen(kind: String) {
    val container = LocalContainer.current
    val vm: FavoritesViewModel = appViewModel { FavoritesViewModel(container) }
    val state = vm.state.collectAsState()
    val playlists = vm.playlists.collectAsState()
    // loading drives the pull-to-refresh indicator, which stays visible while the view model
    // reports a load in progress.
    val loading by vm.loading.collectAsState()
    val c = LocalAppColors.current
    LaunchedEffect(Unit) { vm.load() }
    // This one scope is shared by the list content and the add-to-playlist dialog, so their
    // coroutines end when the screen leaves composition.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            EdgeToEdgeTopBar(title = {
                val title = when (kind) {
                    "tracks" -> stringResource(R.string.fav_tracks)
                    "albums" -> stringResource(R.string.fav_albums)
                    "artists" -> stringResource(R.string.fav_artists)
                    "folders" -> stringResource(R.string.fav_folders)
                    "radio" -> stringResource(R.string.fav_radio)
                    "playlists" -> stringResource(R.string.fav_playlists)
                    else -> ""
                }
                Text(title, color = c.onBackground)
            })
        },
        containerColor = c.background,
    ) { inner ->
        PullToRefreshBox(
            isRefreshing = loading,
            onRefresh = { vm.load(true) },
            modifier = Modifier.padding(inner).fillMaxSize(),
        ) {
            // The scope, the container and the colors are all passed to the list content, so that
            // content can start work and style itself without looking them up again.
            FavoritesListBoxContent(kind, state, scope, vm, container, c, playlists)
        }
    }
    // The track whose add-to-playlist choice is open; picking a playlist appends it there.
    vm.addToPlaylistTrack?.let { track ->
        AlertDialog(
            onDismissRequest = { vm.addToPlaylistTrack = null },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { vm.addToPlaylistTrack = null }) { Text(stringResource(R.string.media_cancel)) } },
            title = { Text(stringResource(R.string.add_to_playlist)) },
            text = {
                Column {
                    // There is one button per playlist, and each click starts addToPlaylist with
                    // that playlist's id and the pending track's id. confirmButton is empty, so
                    // choosing a playlist happens only through these buttons, and when there are
                    // no playlists the dialog shows only Cancel.
                    for (playlist in playlists.value) {
                        TextButton(onClick = { scope.launch { vm.addToPlaylist(playlist.id, track.id) } }) { Text(playlist.name) }
                    }
                }
            },
        )
    }
}
