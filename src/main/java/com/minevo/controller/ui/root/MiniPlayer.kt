/*
 * Draws a compact playback bar for the current queue item: a thin progress line, cover art, title
 * and artist/album text, and previous, play/pause and next controls. All data comes from
 * RootUiState's queue. Elapsed time starts from the server position, and a local one-second ticker
 * adds to it until the position or play flag changes. Each control launches a suspend command in a
 * composition-scoped coroutine, then calls onCommand, while tapping or swiping up the bar calls
 * onOpen.
 */
package com.minevo.controller.ui.root

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minevo.controller.ui.PlayerCommands
import com.minevo.controller.ui.RootUiState
import com.minevo.controller.ui.components.AlbumArt
import com.minevo.controller.ui.theme.LocalAppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Compact control bar showing the current track; opens the full Now-Playing
 *  screen. Renders nothing when there is no queue or no current item. */
@Composable
fun MiniPlayerBar(state: RootUiState, commands: PlayerCommands, onCommand: () -> Unit, onOpen: () -> Unit) {
    val queue = state.queue ?: return
    val id = queue.state.currentItemId ?: return
    // The bar is also hidden when a current id is set but no entry in queue.items has that id.
    val current = queue.items.find { it.id == id } ?: return
    val c = LocalAppColors.current

    val playback = queue.state
    val status = playback.status
    // Only the exact status string "playing" counts; any other value shows the play icon and keeps
    // the ticker idle.
    val playing = status == "playing"
    // A missing duration becomes 0, which turns off both the clamp on displayed time and the
    // progress fill.
    val dur = current.durationMs ?: 0L
    // Tick the time forward locally while playing; a new server position or
    // play state resets the local offset.
    val serverPos = playback.positionMs
    // Keying remember on the same values as the effect makes extra zero in the same composition a
    // key changes, so a new server position is never shown with the previous offset added.
    var extra by remember(serverPos, playing) { mutableLongStateOf(0L) }
    // A key change cancels and restarts this effect, which is what ends the otherwise endless
    // loop.
    LaunchedEffect(playing, serverPos) {
        extra = 0L
        if (playing) {
            // The first step waits a full second, so displayed time advances in whole seconds from
            // the server value.
            delay(1000)
            while (true) {
                extra += 1000L
                delay(1000)
            }
        }
    }
    // Example: serverPos 58000, extra 5000, dur 60000 gives 63000, clamped to 60000; with dur 0
    // the sum is unbounded.
    val displayed = if (dur > 0) (serverPos + extra).coerceAtMost(dur) else (serverPos + extra)
    // Example: 30000 of 120000 gives 0.25, so the inner bar fills a quarter of the width.
    val frac = if (dur > 0) (displayed.toFloat() / dur).coerceIn(0f, 1f) else 0f
    // Coroutines started from the buttons belong to this composable and are cancelled when it
    // leaves composition.
    val scope = rememberCoroutineScope()

    Column {
        // Thin timeline along the top of the bar.
        Box(Modifier.fillMaxWidth().height(2.dp).background(c.outline)) {
            Box(
                Modifier
                    .fillMaxWidth(frac)
                    .height(2.dp)
                    .background(c.primary),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.surface)
                .clickable { onOpen() }
                // Swipe up the bar (or tap it) to open Now Playing.
                .pointerInput(Unit) {
                    // dragAmount is the per-event vertical change in pixels, negative upward; each
                    // single event moving more than 30dp up calls onOpen.
                    detectVerticalDragGestures { _, dragAmount ->
                        if (dragAmount < -30.dp.toPx()) onOpen()
                    }
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The cover comes from state.currentCover, not from the queue item.
            AlbumArt(state.currentCover, 42.dp, radius = 6.dp)
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text(current.title.orEmpty(), color = c.onSurface, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Null artist or album is dropped before joining, giving both, one, or an empty
                // line.
                Text(listOfNotNull(current.artist, current.album).joinToString(" · "), color = c.onSurfaceVariant, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // onCommand is called only after the suspend call returns.
            IconButton(onClick = { scope.launch { commands.prev(); onCommand() } }, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Rounded.SkipPrevious, null, tint = c.onSurface, modifier = Modifier.size(20.dp))
            }
            // The current playing flag is passed so togglePlay acts on the state shown at tap
            // time.
            Box(
                Modifier.size(28.dp).clip(CircleShape).background(if (playing) c.primary else c.primaryContainer).clickable { scope.launch { commands.togglePlay(playing); onCommand() } },
                contentAlignment = Alignment.Center,
            ) {
                Icon(if (playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, null, tint = if (playing) c.onBackground else c.primary, modifier = Modifier.size(18.dp))
            }
            IconButton(onClick = { scope.launch { commands.next(); onCommand() } }, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Rounded.SkipNext, null, tint = c.onSurface, modifier = Modifier.size(20.dp))
            }
        }
    }
}
