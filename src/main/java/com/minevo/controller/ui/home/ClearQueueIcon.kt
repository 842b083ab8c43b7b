/*
 * Draws the 20dp rounded delete icon for clearing the queue, tinted slate500.
 */
package com.minevo.controller.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.ui.theme.AppColorScheme

@Composable
fun ClearQueueIcon(c: AppColorScheme) {
    // The queue_clear string is the content description, so accessibility services announce this
    // icon.
    Icon(Icons.Rounded.Delete, stringResource(R.string.queue_clear), Modifier.size(20.dp), tint = c.slate500)
}
