/*
 * Draws a fullscreen now-playing screen: cover art, title and artist line, format badges, a
 * canvas-drawn seek bar with elapsed and remaining times, and a bottom card with transport buttons
 * and a volume bar. NowPlayingPanel takes the current item, status and duration from RootUiState
 * and passes plain values down to the private composables. It keeps two pieces of local state, a
 * position held during a drag and a one-second tick offset, and combines them with the reported
 * position to get the shown time. Gestures flow back up as callbacks: seeks and button clicks
 * launch coroutines in the panel's scope that call PlayerCommands and then onCommand, while volume
 * changes go straight to onVolume.
 */
package com.minevo.controller.ui.root

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.layout.navigationBarsPadding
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
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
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
import com.minevo.controller.ui.FormatClass
import com.minevo.controller.ui.PlayerCommands
import com.minevo.controller.ui.RootUiState
import com.minevo.controller.ui.arrivalLabel
import com.minevo.controller.ui.formatClass
import com.minevo.controller.ui.formatLabel
import com.minevo.controller.ui.formatMs
import com.minevo.controller.ui.theme.AppColorScheme
import com.minevo.controller.ui.theme.LocalAppColors
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
    // The current item is found by matching currentItemId against the queue items. It is null when
    // there is no queue, no current id, or no item with that id; the title then falls back to the
    // queue_empty string and duration becomes 0.
    val current = playback?.currentItemId?.let { id ->
        queue?.items?.firstOrNull { it.id == id }
    }
    // Only the exact status "playing" counts as playing. Any other value, including null, stops
    // the local tick and the seek dot's pulse.
    val isPlaying = playback?.status == "playing"
    // A duration of 0 means unknown. It disables the seek bar, skips clamping the shown time and
    // makes the remaining-time label read "0:00".
    val duration = current?.durationMs ?: 0L
    // Coroutines launched here are cancelled when the panel leaves composition, so a pending
    // delayed refresh from seekAndNotifyDelayed can be dropped if the panel closes.
    val scope = rememberCoroutineScope()

    // Position held while the user drags the seek slider; reset when the
    // current track changes.
    var sliderMs by remember(current?.id) { mutableStateOf<Long?>(null) }

    // Local tick that keeps time moving while audio is playing: predict
    // +1 s / second and reset when the backend reports.
    var extraMs by remember(playback?.positionMs, isPlaying) { mutableLongStateOf(0L) }
    // The effect restarts whenever the play state or the reported position changes, which resets
    // the offset to zero. While playing, it adds 1000 ms each second. The loop reads the isPlaying
    // captured for this run; when that value flips, the restart cancels the old loop. Example:
    // with 30 000 ms reported and no new report for 3 s, ticking is 33 000.
    LaunchedEffect(isPlaying, playback?.positionMs) {
        extraMs = 0L
        while (isPlaying) {
            delay(1_000)
            extraMs += 1_000
        }
    }
    // This prediction keeps growing for as long as the reported position stays the same while
    // playing.
    val ticking = (playback?.positionMs ?: 0L) + extraMs
    // While dragging, sliderMs wins; otherwise the predicted time is capped at the duration.
    // Example: duration 180 000 and ticking 181 000 show 180 000. With an unknown duration there
    // is no cap.
    val shownMs = sliderMs ?: if (duration > 0) ticking.coerceAtMost(duration) else ticking

    // System back (gesture / button) closes the panel.
    BackHandler(onBack = onClose)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(c.background)
            .statusBarsPadding()
            .pointerInput(Unit) {
                // The 24 dp threshold is tested against each movement delta, not the total drag
                // distance. Only a quick downward flick closes the panel; upward drags give
                // negative amounts and never close it.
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
                // With a cover, the image is cropped to fill the square box; without one, a
                // centered placeholder note icon is shown instead.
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
            // Null artist or album values are dropped before joining. When both are null, the text
            // is empty but its top padding still takes space.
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
            // The arrival format comes from the active zone's first endpoint that reports an
            // arrival. It is null when no zone matches activeZoneId or no endpoint has one.
            val arrivalFmt = state.zones.firstOrNull { it.id == state.activeZoneId }
                ?.endpoints?.firstNotNullOfOrNull { it.arrival }
            // FormatBadges draws nothing at all when neither label can be made.
            FormatBadges(streamFmt, arrivalFmt)

            Spacer(Modifier.height(12.dp))

            // Seek slider + times
            SeekSlider(
                positionMs = shownMs.toFloat(),
                durationMs = duration.toFloat(),
                isPlaying = isPlaying,
                enabled = duration > 0,
                onScrub = { ms -> sliderMs = ms.toLong().coerceIn(0, duration) },
                onSeek = { ms ->
                    // The drag is over: the time follows the player again once the seek is sent.
                    sliderMs = null
                    scope.launch { seekAndNotifyDelayed(commands, ms.coerceIn(0f, duration.toFloat()), onCommand) }
                },
            )
            // The elapsed time on the left and the remaining time on the right are both derived
            // from shownMs, so they move with a drag as well as with the tick.
            Row(modifier = Modifier.fillMaxWidth().padding(top = 2.dp)) {
                Text(formatMs(shownMs), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.weight(1f))
                // shownMs is capped at the duration when the duration is known, so the remaining
                // value is never negative. Example: 180 000 total and 45 000 shown gives "-"
                // followed by formatMs(135 000).
                Text(
                    if (duration > 0) "-" + formatMs(duration - shownMs) else "0:00",
                    color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            // The weighted spacer takes all leftover height, which pins the controls card to the
            // bottom of the column.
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

// Quality-tier palette: PCM, Hi-Res PCM, DSD.
private val FormatPcm = Color(0xFF8FB6F5)
private val FormatHires = Color(0xFFC6A5FF)
private val FormatDsd = Color(0xFFF5C069)

/**
 * Shows the stored track format as one or two tinted badges, then a dash, then the badge for the
 * format actually arriving at the endpoint.
 */
@Composable
private fun FormatBadges(format: TrackFormatDto?, arrival: AudioFormatDto?) {
    val stored = formatLabel(format)
    val played = arrivalLabel(arrival)
    // Returning early here avoids an empty row that would still add its top padding.
    if (stored == null && played == null) return
    Row(
        modifier = Modifier.padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (stored != null) {
            // The class is taken from the stored format. A hi-res class adds an extra "Hi-Res"
            // badge in the same color before the format label.
            val klass = formatClass(format)
            val color = formatColor(klass)
            if (klass == FormatClass.HIRES) FormatBadge("Hi-Res", color)
            FormatBadge(stored, color)
        }
        // The dash separator appears only when both the stored and the arrival badges are shown.
        if (stored != null && played != null) {
            Text("-", color = LocalAppColors.current.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        // The arrival tint uses the two-argument overload of formatClass: whether the sample
        // format is exactly "dsd", and the bit depth widened to Long.
        if (arrival != null && played != null) {
            // Tinted by the class of the arriving stream.
            FormatBadge(played, formatColor(formatClass(arrival.sampleFormat == "dsd", arrival.bits.toLong())))
        }
    }
}

/**
 * The when has no else branch, so it must cover every FormatClass value. A new class will not
 * compile until it gets a color here.
 */
private fun formatColor(klass: FormatClass): Color = when (klass) {
    FormatClass.PCM -> FormatPcm
    FormatClass.HIRES -> FormatHires
    FormatClass.DSD -> FormatDsd
}

@Composable
private fun FormatBadge(text: String, color: Color) {
    // Each badge uses its tier color for the text and the same color at 16% alpha for the rounded
    // background.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.16f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

// ── Seek Slider (Canvas-based) ───────────────────────
private fun DrawScope.drawSeekTrack(colors: AppColorScheme, progress: Float, isPlaying: Boolean, isDragging: MutableState<Boolean>, pulseScale: State<Float>) {
        // The track is 3 dp tall and centered vertically in the 32 dp canvas. A corner radius of
        // half the height gives it fully rounded ends.
        val trackH    = 3.dp.toPx()
        val trackY    = (size.height - trackH) / 2f
        val trackRad  = CornerRadius(trackH / 2f, trackH / 2f)

        // Faint full track
        drawRoundRect(
            color        = colors.onSurface.copy(alpha = 0.14f),
            topLeft      = Offset(0f, trackY),
            size         = Size(size.width, trackH),
            cornerRadius = trackRad,
        )
        // Filled portion
        if (progress > 0f) {
            // The filled part is the canvas width times progress. It is skipped at zero progress,
            // so no zero-width shape is drawn.
            drawRoundRect(
                color        = colors.primary,
                topLeft      = Offset(0f, trackY),
                size         = Size(size.width * progress, trackH),
                cornerRadius = trackRad,
            )
        }
        // Dot: enlarged while dragging, pulsing while playing
        val dotRbase  = 5.dp.toPx()
        // Dragging takes priority over the pulse. With the 5 dp base, the dot is 7 dp while
        // dragging and swings between 4 and 6 dp while playing.
        val dotR      = if (isDragging.value) dotRbase * 1.4f else if (isPlaying) dotRbase * pulseScale.value else dotRbase
        // The center is clamped so the whole dot stays inside the canvas; at progress 0 it sits at
        // 5 dp rather than 0. coerceIn needs the width to be at least twice the base radius.
        val dotX      = (size.width * progress).coerceIn(dotRbase, size.width - dotRbase)
        val dotY      = size.height / 2f

        // Soft halo behind dot when active
        if (isPlaying || isDragging.value) {
            // The halo is a translucent circle twice the dot radius. It is drawn first so the
            // solid dot covers its middle.
            drawCircle(
                color  = colors.primary.copy(alpha = 0.25f),
                radius = dotR * 2f,
                center = Offset(dotX, dotY),
            )
        }
        drawCircle(
            color  = colors.primary,
            radius = dotR,
            center = Offset(dotX, dotY),
        )
    }

// Playback progress bar that handles tap and horizontal drag seeking.
@Composable
private fun SeekSlider(
    positionMs: Float,
    durationMs: Float,
    isPlaying: Boolean,
    enabled: Boolean,
    onScrub: (Float) -> Unit,
    onSeek: (Float) -> Unit,
) {
    // Shows playback as a fraction of the duration and reports gestures as positions in the same
    // milliseconds unit. onScrub fires on each drag move, and onSeek fires once on a tap or when a
    // drag ends.
    val colors = LocalAppColors.current
    // Example: 45 000 of 180 000 gives 0.25. A non-positive duration gives 0, and the result is
    // clamped so overshoot cannot push the fill past the end.
    val fraction = if (durationMs > 0f) (positionMs / durationMs).coerceIn(0f, 1f) else 0f
    val isDragging = remember { mutableStateOf(false) }
    val dragFraction = remember { mutableStateOf(0f) }
    // While a drag is active, the bar follows the finger's own fraction instead of the position
    // passed in, so it does not wait for the parent to recompose.
    val displayFraction = if (isDragging.value) dragFraction.value else fraction
    
    // Smooth heartbeat animation for playing state
    val pulseAnim: State<Float> = if (isPlaying) {
        // The infinite transition exists only in the playing branch. When playback resumes it is
        // created again and restarts from 0.8.
        val transition = rememberInfiniteTransition(label = "seekPulse")
        transition.animateFloat(
            initialValue = 0.8f,
            targetValue = 1.2f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "pulseScale"
        )
    } else {
        // When paused, a fixed 1f state stands in for the pulse; drawSeekTrack does not read the
        // pulse in this case anyway.
        remember { mutableStateOf(1f) }
    }
    
    // The pointerInput blocks are keyed only on enabled, so they read the duration through this
    // updated state to use the latest value rather than the one captured when the detector
    // started.
    val currentDuration = rememberUpdatedState(durationMs)

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .pointerInput(enabled) {
                // When disabled, the block returns without installing a detector. Because it is
                // keyed on enabled, it restarts when the duration first becomes known.
                if (!enabled) return@pointerInput
                // A tap seeks straight away without scrubbing. Example: a tap at x = 150 on a 300
                // px bar with 180 000 ms seeks to 90 000.
                detectTapGestures { offset ->
                    val target = (offset.x / size.width).coerceIn(0f, 1f)
                    onSeek(currentDuration.value * target)
                }
            }
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                // A drag start marks the bar as dragging and scrubs to the touch point. Each move
                // updates the fraction and scrubs again. The end seeks to the last fraction. A
                // cancel only clears the dragging flag and sends no seek.
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        isDragging.value = true
                        dragFraction.value = (offset.x / size.width).coerceIn(0f, 1f)
                        onScrub(dragFraction.value * currentDuration.value)
                    },
                    onDragEnd = {
                        isDragging.value = false
                        val targetMs = dragFraction.value * currentDuration.value
                        onSeek(targetMs)
                    },
                    onDragCancel = { isDragging.value = false },
                    onHorizontalDrag = { change, _ ->
                        change.consume()
                        dragFraction.value = (change.position.x / size.width).coerceIn(0f, 1f)
                        onScrub(dragFraction.value * currentDuration.value)
                    },
                )
            },
    ) {
        // The track and dot are drawn by drawSeekTrack: the dot grows while dragging and pulses
        // while playing.
        drawSeekTrack(colors, displayFraction, isPlaying, isDragging, pulseAnim)
    }
}

// Playback controls card: shuffle, previous, play/pause, next and repeat buttons, plus a volume row.
@Composable
private fun ControlsCard(
    state: RootUiState,
    commands: PlayerCommands,
    scope: CoroutineScope,
    onCommand: () -> Unit,
    onVolume: (Float) -> Unit,
) {
    // ControlsCard reads playback again from RootUiState instead of taking values from the panel.
    // Shuffle is on only when the flag is exactly true, and a missing repeat mode counts as "off".
    val c = LocalAppColors.current
    val playback = state.queue?.state
    val isPlaying = playback?.status == "playing"
    val shuffle = playback?.shuffle == true
    // Any repeat value other than "off" or "all" falls into the else branch, so its next value is
    // "off". Such a value also shows the button as active.
    val repeat = playback?.repeat ?: "off"
    // Repeat cycles off -> all -> one -> off.
    val nextRepeat = when (repeat) {
        "off" -> "all"
        "all" -> "one"
        else -> "off"
    }

    // Modifier order matters here. The navigation-bar inset is added outside the clip and
    // background, so the inset area stays transparent and the card sits above it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface.copy(alpha = 0.6f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The shuffle tile fills with the primary color when shuffle is on. A click sends
                // the opposite of the shuffle state shown.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (shuffle) c.primary else c.surfaceVariant)
                        .clickable { onShuffleClick(scope = scope, commands = commands, shuffle = shuffle, onCommand = onCommand) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Shuffle,
                        contentDescription = stringResource(R.string.now_playing_shuffle),
                        modifier = Modifier.size(20.dp),
                        tint = if (shuffle) c.background else c.onSurfaceVariant,
                    )
                }
                IconButton(
                    onClick = { onPreviousClick(scope = scope, commands = commands, onCommand = onCommand) },
                    modifier = Modifier.size(44.dp),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.SkipPrevious,
                        contentDescription = stringResource(R.string.player_prev),
                        modifier = Modifier.size(26.dp),
                        tint = c.onSurface,
                    )
                }
                // Play/pause passes the current isPlaying value to togglePlay, and the icon shows
                // Pause while playing.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(c.primary)
                        .clickable { onPlayPauseClick(scope = scope, commands = commands, isPlaying = isPlaying, onCommand = onCommand) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        contentDescription = stringResource(if (isPlaying) R.string.player_pause else R.string.player_play),
                        modifier = Modifier.size(30.dp),
                        tint = c.background,
                    )
                }
                IconButton(
                    onClick = { onNextClick(scope = scope, commands = commands, onCommand = onCommand) },
                    modifier = Modifier.size(44.dp),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.SkipNext,
                        contentDescription = stringResource(R.string.player_next),
                        modifier = Modifier.size(26.dp),
                        tint = c.onSurface,
                    )
                }
                // A click sends the nextRepeat value computed at this composition, one step along
                // the cycle from the mode shown.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (repeat != "off") c.primary else c.surfaceVariant)
                        .clickable { onRepeatClick(scope = scope, commands = commands, nextRepeat = nextRepeat, onCommand = onCommand) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = if (repeat == "one") Icons.Rounded.RepeatOne else Icons.Rounded.Repeat,
                        contentDescription = stringResource(R.string.now_playing_repeat),
                        modifier = Modifier.size(20.dp),
                        tint = if (repeat != "off") c.background else c.onSurfaceVariant,
                    )
                }
            }

            // With no zoneDsp, the volume shows as 1f. The percent label rounds the raw value:
            // 0.375 reads 38%.
            val volume = state.zoneDsp?.volume ?: 1f
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(
                    imageVector = Icons.Rounded.VolumeUp,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = c.onSurfaceVariant,
                )
                // VolumeBar keeps no local value. The bar moves only after the parent feeds a new
                // state.zoneDsp volume back in.
                VolumeBar(volume = volume, onChange = onVolume, modifier = Modifier.weight(1f))
                Text(
                    text = "${(100 * volume).roundToInt()}%",
                    color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

@Composable
private fun VolumeBar(volume: Float, onChange: (Float) -> Unit, modifier: Modifier = Modifier) {
    val c = LocalAppColors.current
    // Clamping here affects only the drawing; the percent label uses the unclamped volume.
    val frac = volume.coerceIn(0f, 1f)
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(24.dp)
            .pointerInput(Unit) { detectTapGestures { o -> onChange((o.x / size.width).coerceIn(0f, 1f)) } }
            .pointerInput(Unit) {
                // Every drag move calls onChange, so onVolume can fire many times during one drag.
                detectHorizontalDragGestures { change, _ ->
                    change.consume()
                    onChange((change.position.x / size.width).coerceIn(0f, 1f))
                }
            },
    ) {
        val track = 3.dp.toPx()
        val yc = size.height / 2f
        drawRoundRect(
            color = c.onSurface.copy(alpha = 0.14f),
            topLeft = Offset(0f, yc - track / 2f),
            size = Size(size.width, track),
            cornerRadius = CornerRadius(track / 2f, track / 2f),
        )
        if (frac > 0f) {
            drawRoundRect(
                color = c.primary,
                topLeft = Offset(0f, yc - track / 2f),
                size = Size(size.width * frac, track),
                cornerRadius = CornerRadius(track / 2f, track / 2f),
            )
        }
        val r = 5.dp.toPx()
        // The knob center is clamped the same way as the seek dot, so the knob stays fully inside
        // the bar at 0 and at 1.
        drawCircle(color = c.primary, radius = r, center = Offset((size.width * frac).coerceIn(r, size.width - r), yc))
    }
}

/**
 * Like the other helpers below, this calls onCommand only after the suspend command returns. If
 * the command throws, onCommand is skipped and the exception ends the launched coroutine.
 */
private suspend fun prevAndNotify(commands: PlayerCommands, onCommand: () -> Unit) {
  commands.prev()
  onCommand()
}

private suspend fun nextAndNotify(commands: PlayerCommands, onCommand: () -> Unit) {
  commands.next()
  onCommand()
}

private suspend fun togglePlayAndNotify(
  commands: PlayerCommands,
  isPlaying: Boolean,
  onCommand: () -> Unit,
) {
  // The current play state is passed through unchanged; togglePlay receives it as its only input.
  commands.togglePlay(isPlaying)
  onCommand()
}

private suspend fun setShuffleAndNotify(
  commands: PlayerCommands,
  shuffle: Boolean,
  onCommand: () -> Unit,
) {
  // The helper negates the shuffle value it is given, so callers pass the state as currently
  // shown, not the wanted state.
  commands.setShuffle(!shuffle)
  onCommand()
}

private suspend fun setRepeatAndNotify(
  commands: PlayerCommands,
  repeat: String,
  onCommand: () -> Unit,
) {
  // The repeat value is sent as given; the next step in the cycle is already chosen by
  // ControlsCard.
  commands.setRepeat(repeat)
  onCommand()
}

private suspend fun seekAndNotifyDelayed(
  commands: PlayerCommands,
  target: Float,
  onCommand: () -> Unit,
) {
  // The target is truncated to whole milliseconds: 90 123.7 becomes 90 123.
  commands.seek(target.toLong())
  onCommand()
  // Notify once more after a short wait so a later state change is picked up.
  delay(2_500)
  // If the scope is cancelled during the wait, this second call does not happen.
  onCommand()
}

/**
 * Each tap launches its own coroutine in the panel's scope. Nothing here makes rapid taps run one
 * after another.
 */
private fun onShuffleClick(scope: CoroutineScope, commands: PlayerCommands, shuffle: Boolean, onCommand: () -> Unit) {
    scope.launch { setShuffleAndNotify(commands, shuffle, onCommand) }
}

private fun onPreviousClick(scope: CoroutineScope, commands: PlayerCommands, onCommand: () -> Unit) {
    scope.launch { prevAndNotify(commands, onCommand) }
}

/**
 * isPlaying is the value from the composition that created the click lambda.
 */
private fun onPlayPauseClick(scope: CoroutineScope, commands: PlayerCommands, isPlaying: Boolean, onCommand: () -> Unit) {
    scope.launch { togglePlayAndNotify(commands, isPlaying, onCommand) }
}

private fun onNextClick(scope: CoroutineScope, commands: PlayerCommands, onCommand: () -> Unit) {
    scope.launch { nextAndNotify(commands, onCommand) }
}

private fun onRepeatClick(scope: CoroutineScope, commands: PlayerCommands, nextRepeat: String, onCommand: () -> Unit) {
    scope.launch { setRepeatAndNotify(commands, nextRepeat, onCommand) }
}
