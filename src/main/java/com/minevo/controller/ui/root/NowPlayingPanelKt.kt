package com.minevo.controller.ui.root

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.minevo.controller.ui.theme.AppColorScheme

private fun isDraggingValue(isDragging: MutableState<Boolean>) : Boolean = isDragging.value
private fun isDraggingValue(isDragging: MutableState<Boolean>, value: Boolean) {
    isDragging.value = value
}
private fun dragProgressValue(dragProgress: MutableState<Float>) : Float = dragProgress.value
private fun dragProgressValue(dragProgress: MutableState<Float>, value: Float) {
    dragProgress.value = value
}
private fun pulseScaleValue(pulseScale: State<Float>) : Float = pulseScale.value
private fun stableDurationValue(stableDuration: State<Float>) : Float = stableDuration.value

// ── Seek Slider (Canvas-based) ───────────────────────
private fun DrawScope.drawSeekTrack(colors: AppColorScheme, progress: Float, isPlaying: Boolean, isDragging: MutableState<Boolean>, pulseScale: State<Float>) {
        val trackH    = 3.dp.toPx()
        // Centres the 3dp track vertically.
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
            drawRoundRect(
                color        = colors.primary,
                topLeft      = Offset(0f, trackY),
                size         = Size(size.width * progress, trackH),
                cornerRadius = trackRad,
            )
        }
        // Dot: enlarged while dragging, pulsing while playing
        val dotRbase  = 5.dp.toPx()
        // Dragging takes precedence over pulsing. The pulse only scales the dot while playing and
        // not dragging.
        val dotR      = if (isDraggingValue(isDragging)) dotRbase * 1.4f else if (isPlaying) dotRbase * pulseScaleValue(pulseScale) else dotRbase
        // Keeps the dot fully inside the canvas at both ends. With width 300px and a 15px base
        // radius, progress 0 gives x=15 and progress 1 gives x=285. coerceIn throws if the width
        // is under twice the base radius.
        val dotX      = (size.width * progress).coerceIn(dotRbase, size.width - dotRbase)
        val dotY      = size.height / 2f

        // Soft halo behind dot when active
        if (isPlaying || isDraggingValue(isDragging)) {
            // Drawn before the solid dot so the dot stays on top. Its radius is twice the current
            // dot radius.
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
