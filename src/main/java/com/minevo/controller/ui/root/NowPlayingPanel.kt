package com.minevo.controller.ui.root

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.minevo.controller.R
import com.minevo.controller.data.dto.AudioFormatDto
import com.minevo.controller.data.dto.TrackFormatDto
import com.minevo.controller.ui.formatMs
import com.minevo.controller.ui.PlayerCommands
import com.minevo.controller.ui.RootUiState
import com.minevo.controller.ui.theme.LocalAppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Quality-tier palette: PCM, Hi-Res PCM, DSD.
private val FormatPcm = Color(0xFF8FB6F5)

private val FormatHires = Color(0xFFC6A5FF)
private val FormatDsd = Color(0xFFF5C069)

/**
 * Fullscreen Now Playing panel (title, progress, transport, volume). System
 * back or a downward swipe closes it.
 */
@Composable
fun NowPlayingPanel(
    state: RootUiState,
    commands: PlayerCommands,
    onCommand: () -> Unit,
    onVolume: (Float) -> Unit,
    onClose: () -> Unit,
) {
    val c = LocalAppColors.current
    val queue = state.queue
    val playback = queue?.state
    // The current item is looked up by id in the queue. If the id is absent, the title falls back
    // to the empty-queue text and the duration is 0.
    val current = playback?.currentItemId?.let { id ->
        queue?.items?.firstOrNull { it.id == id }
    }
    // Any status other than the literal "playing", including a missing one, counts as not playing.
    // The tick stops and the main button offers play.
    val isPlaying = playback?.status == "playing"
    // A duration of 0 disables the seek slider and makes the remaining-time label show "0:00".
    val duration = current?.durationMs ?: 0L
    // Commands launched in this scope are cancelled when the panel leaves composition.
    val scope = rememberCoroutineScope()

    // Position held while the user drags the seek slider; reset when the
    // current track changes.
    var sliderMs by remember(current?.id) { mutableStateOf<Long?>(null) }

    // Local tick that keeps time moving while audio is playing: predict
    // +1 s / second and reset when the backend reports.
    var extraMs by remember(playback?.positionMs, isPlaying) { mutableLongStateOf(0L) }
    // Keyed on play state and the reported position. Each backend report or play/pause change
    // cancels the loop and starts a fresh one from zero. While not playing, the loop never runs
    // and the shown time stays on the last reported position.
    LaunchedEffect(isPlaying, playback?.positionMs) {
        extraMs = 0L
        while (isPlaying) {
            delay(1_000)
            extraMs += 1_000
        }
    }
    val ticking = (playback?.positionMs ?: 0L) + extraMs
    // A drag in progress always wins over the ticking time. With a known duration the prediction
    // is capped: a reported 178000 plus 3000 predicted gives 181000, shown as 180000 for a 180000
    // ms track. With duration 0 nothing is capped.
    val shownMs = sliderMs ?: if (duration > 0) ticking.coerceAtMost(duration) else ticking

    // System back (gesture / button) closes the panel.
    BackHandler(onBack = onClose)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(c.background)
            .statusBarsPadding()
            .pointerInput(Unit) {
                // The threshold applies to each drag event's delta, not the total distance. Only a
                // downward movement of more than 24 dp within one event closes the panel. Upward
                // deltas are negative and never close it.
                detectVerticalDragGestures { _, dragAmount ->
                    if (dragAmount > 24.dp.toPx()) onClose()
                }
            },
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Cover art with radius + clipped to it
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .padding(horizontal = 4.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(c.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // Without cover art, a music-note placeholder is centered in the square.
                if (state.currentCover != null) {
                    AsyncImage(
                        model = state.currentCover,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Rounded.MusicNote,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        tint = c.emptyIcon,
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Title artist album center-aligned
            Text(
                text = current?.title ?: stringResource(R.string.queue_empty),
                color = c.onBackground,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp, lineHeight = 26.sp),
            )
            // A missing artist or album is dropped, so a single name shows without the separator.
            // With both missing, the line is empty.
            Text(
                text = listOfNotNull(current?.artist, current?.album).joinToString(" — "),
                color = c.primary,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 4.dp),
            )

            // Stream / arrival format tags.
            val streamFmt = state.currentFormat
            // The arrival format comes from the first endpoint of the active zone that reports
            // one. No matching zone, or no reporting endpoint, gives null, which is shown as "—".
            val arrivalFmt = state.zones.firstOrNull { it.id == state.activeZoneId }
                ?.endpoints?.firstNotNullOfOrNull { it.arrival }
            FormatBadges(streamFmt, arrivalFmt)

            Spacer(Modifier.height(12.dp))

            // Seek slider + times
            SeekSlider(
                value = shownMs.toFloat(),
                max = duration.coerceAtLeast(1).toFloat(),
                isPlaying = isPlaying,
                enabled = duration > 0,
                onValueChange = { posFrac ->
                    sliderMs = posFrac.toLong().coerceIn(0, duration)
                },
                onValueChangeFinished = {
                    val target = (sliderMs ?: return@SeekSlider)
                        .coerceIn(0, duration)
                    scope.launch {
                        // seek takes seconds, so 95500 ms is sent as 95.5. onCommand runs only
                        // when the seek reports success.
                        if (commands.seek(target / 1000.0)) onCommand()
                    }
                },
            )
            Row(modifier = Modifier.fillMaxWidth().padding(top = 2.dp)) {
                Text(formatMs(shownMs), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.weight(1f))
                // shownMs never exceeds a known duration, so the remainder is never negative. For
                // a 180000 ms track with 65000 shown, it formats 115000 ms.
                Text(
                    if (duration > 0) "-" + formatMs(duration - shownMs) else "0:00",
                    color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            // Takes the remaining height so the controls card sits at the bottom.
            Spacer(Modifier.weight(1f))

            // Controls card: transport + repeat + volume (one rounded card,
            // full-bleed within panel).
            ControlsCard(
                state = state,
                commands = commands,
                scope = scope,
                onCommand = onCommand,
                onVolume = onVolume,
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}

// Shows the current stream format and the arrival format as two rows; both
// rows are always shown, with "—" where a format is missing.
@Composable
private fun FormatBadges(format: TrackFormatDto?, arrival: AudioFormatDto?) {
    Column(
        modifier = Modifier.padding(top = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The base format is preferred; raw is shown only when base is null.
        FormatBadgeRow(label = "Stream", fmt = format?.base ?: format?.raw)
        FormatBadgeRow(label = "Arrive", fmt = arrival)
    }
}

@Composable
private fun FormatBadgeRow(label: String, fmt: AudioFormatDto?) {
    val c = LocalAppColors.current
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = Modifier.padding(vertical = 1.dp),
    ) {
        Text(
            text = label,
            color = c.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.width(6.dp))
        if (fmt != null) {
            // Only the codec string "dsd" selects the DSD tint.
            FormatBadge(bd = fmtBadgeDetail(fmt), isDsd = fmt.codec == "dsd")
        } else {
            Text(
                text = "—",
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

// Rounded pill tinted by fmtColor(), showing the rate and the optional depth.
@Composable
private fun FormatBadge(bd: FmtBadge, isDsd: Boolean) {
    val tint = fmtColor(isDsd, bd.quality)
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(tint.copy(alpha = 0.18f))
            .padding(horizontal = 8.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            text = bd.rate,
            color = tint,
            style = MaterialTheme.typography.labelSmall,
            overflow = TextOverflow.Visible,
        )
        // Depth is optional; the two leading spaces separate it from the rate.
        if (bd.depth != null) {
            Text(
                text = "  ${bd.depth}",
                color = tint.copy(alpha = 0.70f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

// Seek slider driving a Material Slider; releasing it reports the final position.
@Composable
private fun SeekSlider(
    value: Float,
    max: Float,
    isPlaying: Boolean,
    enabled: Boolean,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (Float) -> Unit,
) {
    // The caller passes a max of at least 1, so the range stays non-empty when the duration is
    // unknown. The value is clamped because the Slider expects a value inside its range. progress
    // is rebuilt from value on every recomposition.
    var progress = value.coerceIn(0f, max)
    Slider(
        value = progress,
        valueRange = 0f..max,
        enabled = enabled,
        onValueChange = {
            progress = it
            onValueChange(it)
        },
        onValueChangeFinished = {
            onValueChangeFinished(progress)
        },
        colors = SliderDefaults.colors(
            thumbColor = LocalAppColors.current.onSurface,
            activeTrackColor = LocalAppColors.current.onSurface,
            inactiveTrackColor = LocalAppColors.current.trackInactive,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .height(22.dp),
    )
}

@Composable
private fun ControlsCard(
    state: RootUiState,
    commands: PlayerCommands,
    scope: CoroutineScope,
    onCommand: () -> Unit,
    onVolume: (Float) -> Unit,
) {
    val c = LocalAppColors.current
    val queue = state.queue
    val status = queue?.state?.status
    val isPlaying = status == "playing"
    // With no queue state, repeat shows as "off".
    val repeatMode = queue?.state?.repeatMode ?: "off"

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = c.surface),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Main transport row: prev / play / stop / next
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(2.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each command runs in its own coroutine, and onCommand runs only when the command
                // returns true.
                FilledIconButton(
                    onClick = { scope.launch { if (commands.prev()) onCommand() } },
                    shape = RoundedCornerShape(50),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.surfaceVariant),
                    modifier = Modifier.size(44.dp),
                ) {
                    Icon(
                        Icons.Rounded.SkipPrevious,
                        stringResource(R.string.cmd_prev),
                        tint = c.onBackground,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // The choice uses isPlaying from this composition. It sends pause while playing
                // and play for any other status, including paused and stopped.
                FilledIconButton(
                    onClick = {
                        scope.launch { if (if (isPlaying) commands.pause() else commands.play()) onCommand() }
                    },
                    shape = CircleShape,
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.onBackground, contentColor = c.background),
                    modifier = Modifier.size(60.dp),
                ) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        contentDescription = stringResource(if (isPlaying) R.string.cmd_pause else R.string.cmd_play),
                        tint = c.background,
                        modifier = Modifier.size(30.dp),
                    )
                }
                Spacer(Modifier.width(12.dp))
                FilledIconButton(
                    onClick = { scope.launch { if (commands.stop()) onCommand() } },
                    shape = RoundedCornerShape(50),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.surfaceVariant),
                    modifier = Modifier.size(44.dp),
                ) {
                    Icon(
                        Icons.Rounded.Stop,
                        stringResource(R.string.cmd_stop),
                        tint = c.onBackground,
                    )
                }
                Spacer(Modifier.width(12.dp))
                FilledIconButton(
                    onClick = { scope.launch { if (commands.next()) onCommand() } },
                    shape = RoundedCornerShape(50),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = c.surfaceVariant),
                    modifier = Modifier.size(44.dp),
                ) {
                    Icon(
                        Icons.Rounded.SkipNext,
                        stringResource(R.string.cmd_next),
                        tint = c.onBackground,
                    )
                }
            }

            Spacer(Modifier.height(6.dp))

            // Repeat row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RepeatToggle(repeatMode, commands, scope)
            }

            Spacer(Modifier.height(6.dp))

            // Volume row: -10%, slider, +10%
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // volumePercent runs 0–100 while the slider works in 0–1, so 65 becomes 0.65 and a
                // drag to 0.65 reports 65. Every drag step calls onVolume.
                val fraction = (state.volumePercent / 100f).coerceIn(0f, 1f)
                // Steps down by 10 with a floor of 0, so 5 becomes 0.
                Text("−10%", color = c.onBackground, style = MaterialTheme.typography.labelMedium, modifier = Modifier.clickable { onVolume((state.volumePercent - 10f).coerceAtLeast(0f)) })
                Spacer(Modifier.width(4.dp))
                Slider(
                    value = fraction,
                    onValueChange = { onVolume(it * 100f) },
                    colors = SliderDefaults.colors(thumbColor = c.onSurface, activeTrackColor = c.onSurface, inactiveTrackColor = c.trackInactive),
                    modifier = Modifier
                        .weight(1f)
                        .height(22.dp)
                        .padding(horizontal = 4.dp),
                )
                Spacer(Modifier.width(8.dp))
                // Steps up by 10 with a cap of 100, so 95 becomes 100.
                Text("+10%", color = c.onBackground, style = MaterialTheme.typography.labelMedium, modifier = Modifier.clickable { onVolume((state.volumePercent + 10f).coerceAtMost(100f)) })
            }
            Spacer(Modifier.height(6.dp))
        }
    }
}
