/*
 * Picks the repeat-mode icon and its tint from the queue's repeat string.
 */
package com.minevo.controller.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.minevo.controller.data.dto.QueueResponseDto
import com.minevo.controller.ui.theme.AppColorScheme

@Composable
fun RepeatIcon(queue: QueueResponseDto, c: AppColorScheme) {
    // Only the exact value "one" selects RepeatOne; any other string shows Repeat.
    val icon = if (queue.state.repeat == "one") Icons.Rounded.RepeatOne else Icons.Rounded.Repeat
    // Every value except "off" tints primary: "one" gives primary RepeatOne, "off" slate500
    // Repeat.
    Icon(icon, null, Modifier.size(20.dp), tint = if (queue.state.repeat != "off") c.primary else c.slate500)
}
