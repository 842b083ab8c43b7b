package com.minevo.controller.ui.root

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.minevo.controller.ui.theme.LocalAppColors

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
    val colors = LocalAppColors.current
    // A zero or negative duration yields 0 instead of dividing by it. For example, 30000 of 120000
    // ms gives 0.25.
    val fraction = if (durationMs > 0f) (positionMs / durationMs).coerceIn(0f, 1f) else 0f
    var isDragging by remember { mutableStateOf(false) }
    var dragFraction by remember { mutableStateOf(0f) }
    // While dragging, the bar follows the finger rather than the reported playback position.
    val displayFraction = if (isDragging) dragFraction else fraction
    
    // Smooth heartbeat animation for playing state
    val pulseAnim by if (isPlaying) {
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
        remember { mutableStateOf(1f) }
    }
    
    // pointerInput is keyed only on enabled, so the gesture lambdas outlive recompositions;
    // reading duration through this state keeps them from using a stale value.
    val currentDuration by rememberUpdatedState(durationMs)

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                detectTapGestures { offset ->
                    val target = (offset.x / size.width).coerceIn(0f, 1f)
                    // Tap x is mapped to milliseconds. Tapping 150 px into a 300 px bar of a
                    // 200000 ms track seeks to 100000.
                    onSeek(currentDuration * target)
                }
            }
            .pointerInput(enabled) {
                // Tap and drag use separate detectors so each gets its own gesture loop. When
                // disabled, the block returns at once and no input is handled.
                if (!enabled) return@pointerInput
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        isDragging = true
                        dragFraction = (offset.x / size.width).coerceIn(0f, 1f)
                        onScrub(dragFraction * currentDuration)
                    },
                    onDragEnd = {
                        isDragging = false
                        val targetMs = dragFraction * currentDuration
                        onSeek(targetMs)
                    },
                    onDragCancel = { isDragging = false },
                    onHorizontalDrag = { change, _ ->
                        change.consume()
                        dragFraction = (change.position.x / size.width).coerceIn(0f, 1f)
                        onScrub(dragFraction * currentDuration)
                    },
                )
            },
    ) {
        // The track and thumb grow while dragging as feedback.
        val strokeWidth = if (isDragging) 10f else 8f
        val thumbRadius = if (isDragging) 12f else 10f
        val cap = StrokeCap.Round
        drawLine(
            color = colors.slider,
            start = Offset(0f, size.height / 2f),
            end = Offset(size.width, size.height / 2f),
            strokeWidth = strokeWidth,
            cap = cap,
        )
        val progressWidth = size.width * displayFraction
        drawLine(
            color = colors.fill,
            start = Offset(0f, size.height / 2f),
            end = Offset(progressWidth, size.height / 2f),
            strokeWidth = strokeWidth,
            cap = cap,
        )
        // Keeps the thumb from being clipped at the left edge when progress is near zero.
        val centerX = progressWidth.coerceAtLeast(thumbRadius)
        // The halo radius swings between (10 + 4) × 0.8 = 11.2 and 16.8 over one second each way.
        if (isPlaying) {
            drawCircle(
                color = colors.fill.copy(alpha = 0.3f),
                radius = (thumbRadius + 4f) * pulseAnim,
                center = Offset(centerX, size.height / 2f),
            )
        }
        drawCircle(
            color = colors.fill,
            radius = thumbRadius,
            center = Offset(centerX, size.height / 2f),
        )
    }
}
