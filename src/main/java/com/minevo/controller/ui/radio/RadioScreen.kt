/*
 * Builds the internet radio screen for one zone out of state that a RadioViewModel exposes,
 * collecting each of its values as Compose state so the list redraws when stations, the tuned
 * station, favorites, filters or the error change. The search text is held in local state, seeded
 * from the view model, and every keystroke is written back to it. Two launched effects bind the
 * zone and start query observation. Station rows send taps upward as favorite or play toggles.
 * DropdownFilter is a reusable picker that shows a value and reports the id the user chooses.
 */
package com.minevo.controller.ui.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.ArrowDropUp
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.minevo.controller.R
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.appViewModel
import com.minevo.controller.ui.components.SearchField
import com.minevo.controller.ui.theme.AppColorScheme
import com.minevo.controller.ui.theme.EdgeToEdgeTopBar
import com.minevo.controller.ui.theme.LocalAppColors

/**
 * Internet radio: searchable station list with genre, country and bitrate filters
 * for the given zone.
 */
@Composable
fun RadioScreen(zone: String?) {
    val container = LocalContainer.current
    // The factory lambda builds the view model from the container read out of LocalContainer, so
    // the screen hands over no dependencies of its own.
    val vm: RadioViewModel = appViewModel { RadioViewModel(container) }
    val c = LocalAppColors.current
    val stations by vm.stations.collectAsState()
    val tuned by vm.tuned.collectAsState()
    val tags by vm.tags.collectAsState()
    val countries by vm.countries.collectAsState()
    val favorites by vm.favorites.collectAsState()
    val error by vm.error.collectAsState()
    val tag by vm.tag.collectAsState()
    val country by vm.country.collectAsState()
    val bitrateStep by vm.bitrateStep.collectAsState()
    // Remembered without a key, so the field is seeded from vm.query only on first composition; a
    // later change to vm.query made elsewhere does not reach the field.
    var query by remember { mutableStateOf(vm.query.value) }

    // Keyed on zone, so setZone runs again whenever the zone argument changes, including a change
    // to null.
    LaunchedEffect(zone) { vm.setZone(zone) }
    // Keyed on Unit, so observeQuery is started once when the screen enters composition, and its
    // coroutine is cancelled when the screen leaves.
    LaunchedEffect(Unit) { vm.observeQuery() }

    Scaffold(
        topBar = {
            EdgeToEdgeTopBar {
                // radioTopBar also writes each new value to vm.query, so the local field and the
                // view model hold the same text.
                radioTopBar(vm, query) { query = it }
            }
        },
        containerColor = c.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Fixed string keys let LazyColumn keep these items' state in place as the station
            // rows between them change.
            item(key = "filters") {
                RadioScreenHeaderItem(vm, country, countries, bitrateStep, tag, tags, c)
            }
            // The item exists only while error is non-null, so clearing the error removes the
            // message and its retry button.
            error?.let { msg -> item(key = "error") { errorSection(msg, vm, c) } }
            item(key = "play-hint") { playHint(c) }
            // Rows are keyed by stationUuid, and LazyColumn requires unique keys, so each uuid
            // must appear at most once in stations.
            items(stations.size, key = { stations[it].stationUuid }) { i ->
                val station = stations[i]
                // isFavorited checks set membership, while isTuned compares against the single
                // tuned uuid, so only the row matching tuned shows the stop icon.
                StationRow(
                    station = station,
                    isFavorited = station.stationUuid in favorites,
                    isTuned = station.stationUuid == tuned,
                    onFavorite = { vm.toggleFavorite(station) },
                    onPlay = { vm.togglePlay(station) },
                )
            }
            // The footer is always the last item, after every station row.
            item(key = "footer") {
                RadioScreenItemContent(
                    c, vm, vm.partial.collectAsState(), vm.loading.collectAsState(),
                    vm.stations.collectAsState(), vm.canLoadMore.collectAsState(),
                )
            }
        }
    }
}

/**
 * The closed row shows value itself rather than its label, and the option whose id equals value is
 * drawn semibold. For example, with value "rock" and options ("jazz","Jazz") and ("rock","Rock"),
 * Rock is bold, and tapping Jazz calls onSelect("jazz") and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DropdownFilter(
    value: String,
    options: List<Pair<String, String>>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = LocalAppColors.current
    // Each DropdownFilter keeps its own open state across recompositions; nothing outside the
    // function can open or close it.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
    ) {
        // The anchor ties the menu's position and width to this row and opens the menu from taps
        // on the row itself.
        Row(
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(8.dp))
                .border(1.dp, if (expanded) c.primary else c.outline, RoundedCornerShape(8.dp))
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                value,
                modifier = Modifier.weight(1f),
                color = c.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The arrow flips with the open state and is decorative, so it has no content
            // description.
            Icon(
                if (expanded) Icons.Rounded.ArrowDropUp else Icons.Rounded.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = c.onSurfaceVariant,
            )
        }
        // A tap outside or a back press closes the menu without calling onSelect.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { (id, label) ->
                DropdownMenuItem(
                    text = {
                        Text(label, fontWeight = if (id == value) FontWeight.SemiBold else FontWeight.Normal)
                    },
                    onClick = { onSelect(id); expanded = false },
                )
            }
        }
    }
}

/**
 * The whole card is clickable and calls onPlay. The favorite IconButton takes its own taps and
 * calls onFavorite, so tapping the heart does not also toggle playback.
 */
@Composable
private fun StationRow(
    station: RadioStationDto,
    isFavorited: Boolean,
    isTuned: Boolean,
    onFavorite: () -> Unit,
    onPlay: () -> Unit,
) {
    val c = LocalAppColors.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = c.surfaceVariant),
        shape = RoundedCornerShape(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onPlay).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Station favicon
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.surface),
                contentAlignment = Alignment.Center,
            ) {
                // With no favicon a radio icon is shown. Otherwise Coil loads the image and crops
                // it into the 44 dp rounded box.
                if (station.favicon != null) {
                    AsyncImage(
                        model = station.favicon,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        Icons.Rounded.Radio,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = c.primary,
                    )
                }
            }
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(
                    station.name, color = c.onSurface, style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Bitrate 128 with codec "MP3" gives "MP3 · 128 kbps". Bitrate 0 with codec "AAC"
                // falls back to "AAC". Bitrate 0 with a blank codec gives null, and bitrate 128
                // with a blank codec gives "128 kbps".
                val bitrateStr = station.bitrate.takeIf { it > 0 }?.let {
                    (if (station.codec.isNotBlank()) "${station.codec} · " else "") + "$it kbps"
                } ?: station.codec.takeIf { it.isNotBlank() }
                // listOfNotNull drops whichever part is null, so "Germany" and "MP3 · 128 kbps"
                // join as "Germany · MP3 · 128 kbps", and if both are null the subtitle is empty.
                val subtitle = listOfNotNull(station.country, bitrateStr).joinToString(" · ")
                Text(
                    subtitle, color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The content description states the action a tap will take, so it reads "Unfavorite"
            // while the station is favorited.
            IconButton(onClick = onFavorite) {
                Icon(
                    if (isFavorited) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                    contentDescription = when {
                        isFavorited -> "Unfavorite"
                        else -> "Favorite"
                    },
                    tint = if (isFavorited) c.primary else c.onSurfaceVariant,
                )
            }
            // This icon only shows state and is not clickable itself; a tap anywhere on the row
            // reaches onPlay through the row's clickable.
            Icon(
                if (isTuned) Icons.Rounded.Stop else Icons.Rounded.PlayArrow,
                contentDescription = null,
                tint = if (isTuned) c.primary else c.onSurfaceVariant,
                modifier = Modifier.size(22.dp),
            )
        }
    }
}

/** The station search field of the top bar. */
@Composable
private fun RowScope.radioTopBar(vm: RadioViewModel, query: String, onQuery: (String) -> Unit) {
    SearchField(
        query,
        {
            // The local state is updated first so the field shows the keystroke at once; the view
            // model's copy follows on the next line.
            onQuery(it)
            vm.query.value = it
        },
        stringResource(R.string.radio_search_hint),
        Modifier.weight(1f),
    )
}

/** The load error with a retry. */
@Composable
private fun errorSection(message: String, vm: RadioViewModel, c: AppColorScheme) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        // Retry calls reload on the view model.
        TextButton(onClick = { vm.reload() }) { Text(stringResource(R.string.radio_retry), color = c.primary) }
    }
}

/** How playing works: a tap tunes the station, a second tap stops it. */
@Composable
private fun playHint(c: AppColorScheme) {
    // Fixed hint text that never depends on station state, placed just above the station rows.
    Text(stringResource(R.string.radio_play_hint), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
}
