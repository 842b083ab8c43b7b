/*
 * Renders the home screen: a header with connection status and a power button, four category
 * shortcuts, a zone picker when there are several zones, and the play queue with shuffle, repeat
 * and clear actions. Everything shown comes from the RootViewModel state flow, which is collected
 * as Compose state, so each new state recomposes the screen. User input leaves through the
 * navigate and onPowerOff callbacks, or through command and action objects that are given the view
 * model. Queue commands run on a coroutine scope tied to this composition. QueueTrackRow draws one
 * queue entry from its arguments and callbacks and keeps no state of its own.
 */
package com.minevo.controller.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.LinkOff
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.Radio
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minevo.controller.R
import com.minevo.controller.data.dto.QueueItemDto
import com.minevo.controller.net.EventsClient
import com.minevo.controller.ui.RootViewModel
import com.minevo.controller.ui.formatDurationLong
import com.minevo.controller.ui.formatMs
import com.minevo.controller.ui.components.AlbumArt
import com.minevo.controller.ui.components.CategoryCard
import com.minevo.controller.ui.components.EmptyBox
import com.minevo.controller.ui.components.GradientWordmark
import com.minevo.controller.ui.components.SectionHead
import com.minevo.controller.ui.components.coverOf
import com.minevo.controller.ui.theme.LocalAppColors
import kotlinx.coroutines.launch

/**
 * Fixed green for the connected status. It is not a theme color, so it looks the same in every
 * theme.
 */
private val OnlineTint = Color(0xFF22C55E)

@Composable
fun HomeScreen(
    vm: RootViewModel,
    navigate: (String) -> Unit,
    onPowerOff: () -> Unit,
) {
    // The by delegate reads the current value on every access, and each emission of vm.state
    // triggers recomposition.
    val state by vm.state.collectAsState()
    val c = LocalAppColors.current
    // This scope is cancelled when HomeScreen leaves the composition, so a queue command still
    // running at that point is cancelled with it.
    val scope = rememberCoroutineScope()
    Column(
        Modifier
            .fillMaxSize()
            .background(c.background)
            .padding(horizontal = 12.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            GradientWordmark()
            Spacer(Modifier.weight(1f))
            // This when has no else branch, so it compiles only while these three cases cover
            // every Status value. A new status has to be added here before the code builds.
            val (linkIcon, linkTint, linkLabel) = when (state.wsStatus) {
                EventsClient.Status.CONNECTED -> Triple(Icons.Rounded.Link, OnlineTint, R.string.ws_connected)
                EventsClient.Status.CONNECTING -> Triple(Icons.Rounded.Sync, c.tertiary, R.string.ws_connecting)
                EventsClient.Status.DISCONNECTED -> Triple(Icons.Rounded.LinkOff, c.slate500, R.string.ws_disconnected)
            }
            // The badge paints the status tint at 16% alpha behind the same icon at full tint, so
            // the circle and the icon always share one color.
            Box(
                Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(linkTint.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                // The content description comes from the status label, so the connection state is
                // also announced to accessibility services, not only shown by color.
                Icon(linkIcon, stringResource(linkLabel), Modifier.size(18.dp), tint = linkTint)
            }
            // The screen does nothing itself on power off; it only calls onPowerOff and leaves the
            // handling to the caller.
            IconButton(onClick = onPowerOff, modifier = Modifier.size(36.dp)) {
                Icon(
                    Icons.Rounded.PowerSettingsNew,
                    stringResource(R.string.power_off),
                    Modifier.size(22.dp),
                    tint = c.slate500,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Each of the four cards has weight 1f, so they split the row width equally. A tap passes
        // a plain route string to navigate.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            CategoryCard(stringResource(R.string.nav_library), Icons.Rounded.LibraryMusic, Modifier.weight(1f)) {
                navigate("library")
            }
            CategoryCard(stringResource(R.string.nav_radio), Icons.Rounded.Radio, Modifier.weight(1f)) {
                navigate("radio")
            }
            CategoryCard(stringResource(R.string.nav_favorites), Icons.Rounded.Favorite, Modifier.weight(1f)) {
                navigate("favorites")
            }
            CategoryCard(stringResource(R.string.nav_settings), Icons.Rounded.Settings, Modifier.weight(1f)) {
                navigate("settings")
            }
        }
        Spacer(Modifier.height(10.dp))
        // With zero or one zone the whole section, heading included, is skipped, since there is
        // nothing to choose between.
        if (state.zones.size > 1) {
            SectionHead(stringResource(R.string.home_zones))
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The cards are composed eagerly inside a scrolling Row rather than a lazy list. A
                // card is highlighted when its id equals activeZoneId; if that id matches no zone,
                // no card is highlighted.
                state.zones.forEach { zone ->
                    val active = zone.id == state.activeZoneId
                    Card(
                        modifier = Modifier.clickable { vm.selectZone(zone.id) },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (active) c.primaryContainer else c.surface,
                        ),
                    ) {
                        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                            Text(
                                zone.name,
                                color = c.onSurface,
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // The second line counts the zone's endpoints through a formatted
                            // string resource that receives zone.endpoints.size.
                            Text(
                                stringResource(R.string.zone_endpoints_count, zone.endpoints.size),
                                color = c.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
        // Read into a local so the null check below can smart-cast it; a property read through
        // the state delegate can't be smart-cast.
        val queue = state.queue
        // The action buttons exist only while a queue object is present. The buttons capture it,
        // which is the queue from the state of this composition.
        SectionHead(stringResource(R.string.home_queue), actions = {
            queue?.let {
                IconButton(
                    onClick = { scope.launch { ShuffleToggleCommand(vm, it)() } },
                    modifier = Modifier.size(28.dp),
                ) { ShuffleIcon(it, c) }
                // Any repeat value other than "off" or "all", including an unrecognised one, moves
                // to "off", so the cycle always returns to a known value.
                IconButton(
                    onClick = {
                        // Repeat cycles off -> all -> one -> off.
                        val next = when (it.state.repeat) {
                            "off" -> "all"
                            "all" -> "one"
                            else -> "off"
                        }
                        scope.launch { SetRepeatCommand(vm, next)() }
                    },
                    modifier = Modifier.size(28.dp),
                ) { RepeatIcon(it, c) }
                // Clear is offered only when there is something to clear. Shuffle and repeat
                // remain available for an empty queue.
                if (it.items.isNotEmpty()) {
                    IconButton(
                        onClick = { scope.launch { ClearQueueCommand(vm)() } },
                        modifier = Modifier.size(28.dp),
                    ) { ClearQueueIcon(c) }
                }
            }
        })
        // The empty box below appears both when there is no queue object and when the queue has no
        // items.
        if (queue != null && queue.items.isNotEmpty()) {
            // A null duration counts as zero. For example, items of 180000 ms, null and 240000 ms
            // give a total of 420000 ms, so unknown lengths make the total too short rather than
            // hiding it.
            val total = queue.items.sumOf { it.durationMs ?: 0L }
            Text(
                "${queue.items.size} · ${formatDurationLong(total)}",
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.height(8.dp))
            // weight(1f) gives the list the height left in the Column below the header and queue
            // summary, and the list scrolls inside that space.
            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.surface),
                contentPadding = PaddingValues(bottom = 8.dp),
            ) {
                // Rows are keyed by queue item id, so ids must be unique within the list, because
                // LazyColumn rejects a duplicate key. The current row is matched by position, not
                // id: the position of the item the player reports as current.
                val currentPosition = queue.items.firstOrNull { it.id == queue.state.currentItemId }?.position
                // currentPosition is null when no item carries the id the player reports as
                // current. Each row gets its own play and remove actions, built from the scope,
                // the view model and that item.
                items(queue.items, key = { it.id }) { item ->
                    QueueTrackRow(
                        item,
                        isCurrent = item.position == currentPosition,
                        onPlay = PlayItemAction(scope, vm, item),
                        onRemove = RemoveItemAction(scope, vm, item),
                    )
                }
            }
        } else {
            EmptyBox(stringResource(R.string.queue_empty), stringResource(R.string.queue_empty_hint))
        }
    }
}

/** Queue row with the cover thumbnail; shows the queue position when there's no cover. */
@Composable
private fun QueueTrackRow(
    item: QueueItemDto,
    isCurrent: Boolean,
    onPlay: () -> Unit,
    onRemove: () -> Unit,
) {
    // The row takes its colors from the theme directly; only the item data, the current flag and
    // the two callbacks come from the caller.
    val c = LocalAppColors.current
    // The current row uses primaryContainer, the same highlight as the active zone card.
    val bg = if (isCurrent) c.primaryContainer else c.surface
    // The whole fixed-height row plays the item on tap. The remove button sits inside the row as a
    // separate click target.
    Row(
        Modifier
            .fillMaxWidth()
            .height(53.dp)
            .background(bg)
            .clickable { onPlay() }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // coverOf turns the item's cover field into a loadable URL, or null. On null the row falls
        // back to the placeholder box.
        val coverUrl = coverOf(item.cover)
        if (coverUrl != null) {
            AlbumArt(coverUrl, size = 42.dp, radius = 6.dp)
        } else {
            Box(
                Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(c.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // The placeholder keeps the cover's 42dp size, so rows with and without art line
                // up.
                Text(item.position.toString(), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
        }
        // weight(1f) lets the text column absorb the spare width, so the duration and remove
        // button keep their size. Long text is cut to one ellipsised line.
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            // A missing title shows as a blank line, not the text "null".
            Text(
                item.title ?: "",
                color = if (isCurrent) c.primary else c.onSurface,
                fontSize = 13.sp,
                fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Null parts are dropped before joining. Artist "A" with album "B" gives "A · B",
            // artist only gives "A", and neither gives an empty line.
            Text(
                listOfNotNull(item.artist, item.album).joinToString(" · "),
                color = c.onSurfaceVariant,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // A null duration shows nothing instead of a placeholder time.
        Text(item.durationMs?.let(::formatMs).orEmpty(), color = c.slate500, fontSize = 12.sp)
        // The current row has no remove button, so the item now playing cannot be removed from
        // this list.
        if (!isCurrent) {
            IconButton(onClick = onRemove, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Rounded.Close, stringResource(R.string.queue_remove), Modifier.size(18.dp), tint = c.slate500)
            }
        }
    }
}
