/*
 * Shows the shuffle state: on uses ShuffleOn tinted primary, off uses Shuffle tinted slate500.
 */
package com.minevo.controller.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.ShuffleOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.minevo.controller.data.dto.QueueResponseDto
import com.minevo.controller.ui.theme.AppColorScheme

@Composable
fun ShuffleIcon(queue: QueueResponseDto, c: AppColorScheme) {
    val icon = if (queue.state.shuffle) Icons.Rounded.ShuffleOn else Icons.Rounded.Shuffle
    // The null content description means accessibility services skip it, so state is conveyed only
    // visually.
    Icon(icon, null, Modifier.size(20.dp), tint = if (queue.state.shuffle) c.primary else c.slate500)
}
