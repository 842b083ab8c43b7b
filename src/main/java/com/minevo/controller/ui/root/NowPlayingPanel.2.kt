package com.minevo.controller.ui.root

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.minevo.controller.data.dto.AudioFormatDto
import com.minevo.controller.data.dto.TrackFormatDto
import com.minevo.controller.ui.FormatClass
import com.minevo.controller.ui.arrivalLabel
import com.minevo.controller.ui.formatClass
import com.minevo.controller.ui.formatLabel
import com.minevo.controller.ui.theme.LocalAppColors

private val FormatPcm = Color(0xFF8FB6F5)
private val FormatHires = Color(0xFFC6A5FF)
private val FormatDsd = Color(0xFFF5C069)

@Composable
private fun FormatBadges(format: TrackFormatDto?, arrival: AudioFormatDto?) {
    val stored = formatLabel(format)
    val played = arrivalLabel(arrival)
    // Nothing is emitted when both labels are missing, so no empty padded row is left behind.
    if (stored == null && played == null) return
    Row(
        modifier = Modifier.padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (stored != null) {
            val klass = formatClass(format)
            val color = formatColor(klass)
            // Hi-res adds a separate badge before the stored label, in the same color.
            if (klass == FormatClass.HIRES) FormatBadge("Hi-Res", color)
            FormatBadge(stored, color)
        }
        // The separator is drawn only when both badges are present.
        if (stored != null && played != null) {
            Text("-", color = LocalAppColors.current.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        if (arrival != null && played != null) {
            // Tinted by the class of the arriving stream.
            FormatBadge(played, formatColor(formatClass(arrival.sampleFormat == "dsd", arrival.bits)))
        }
    }
}

/**
 * There is no else branch, so any new FormatClass value must be given a color here.
 */
private fun formatColor(klass: FormatClass): Color = when (klass) {
    FormatClass.PCM -> FormatPcm
    FormatClass.HIRES -> FormatHires
    FormatClass.DSD -> FormatDsd
}

@Composable
private fun FormatBadge(text: String, color: Color) {
    // Clip comes before background so the tint takes the rounded shape, and padding comes after it
    // so the tint also covers the padding. The fill is the text color at 16% alpha, and long
    // labels are cut to one line with an ellipsis.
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
