package com.minevo.controller.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.ui.theme.AppColorScheme
import com.minevo.controller.ui.theme.LocalAppColors

/** A titled card of settings. */
@Composable
internal fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    val c = LocalAppColors.current
    Column(
        Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = c.onSurface, style = MaterialTheme.typography.titleSmall)
        content()
    }
}

/** The outlined button of the settings screens. */
@Composable
internal fun MediaButton(text: String, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text, maxLines = 1) }
}

/** A one-line text field; the keyboard's done key submits it. */
@Composable
internal fun PathField(value: String, label: String, onValueChange: (String) -> Unit, onSubmit: () -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
    )
}

/** A label with its value under it. */
@Composable
internal fun SettingLine(label: String, value: String) {
    val c = LocalAppColors.current
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = c.onSurface, style = MaterialTheme.typography.bodyMedium)
        if (value.isNotEmpty()) Text(value, color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
internal fun RefreshLabel(scheme: AppColorScheme) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.Refresh, null, tint = scheme.primary)
        Text(stringResource(R.string.main_refresh), Modifier.padding(start = 4.dp), color = scheme.primary)
    }
}

@Composable
internal fun LogoutLabel() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.AutoMirrored.Rounded.Logout, null, tint = MaterialTheme.colorScheme.error)
        Text(stringResource(R.string.main_logout), Modifier.padding(start = 4.dp), color = MaterialTheme.colorScheme.error)
    }
}
