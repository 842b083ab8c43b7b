package com.minevo.controller.ui.root

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.minevo.controller.ui.theme.LocalAppColors

@Composable
private fun VolumeBar(volume: Float, onChange: (Float) -> Unit, modifier: Modifier = Modifier) {
    val c = LocalAppColors.current
    val frac = volume.coerceIn(0f, 1f)
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(24.dp)
            .pointerInput(Unit) { detectTapGestures { o -> onChange((o.x / size.width).coerceIn(0f, 1f)) } }
            .pointerInput(Unit) {
                // Uses the absolute pointer x, not the drag delta, so the thumb follows the
                // finger.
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
        // At zero the fill is skipped rather than drawn with zero width.
        if (frac > 0f) {
            drawRoundRect(
                color = c.primary,
                topLeft = Offset(0f, yc - track / 2f),
                size = Size(size.width * frac, track),
                cornerRadius = CornerRadius(track / 2f, track / 2f),
            )
        }
        val r = 5.dp.toPx()
        // The thumb centre is clamped to [r, width - r] so the circle never clips at either end.
        // With a 200 px width and r = 10 px, the centre stays between 10 and 190 px, even at
        // volume 0 or 1.
        drawCircle(color = c.primary, radius = r, center = Offset((size.width * frac).coerceIn(r, size.width - r), yc))
    }
}
