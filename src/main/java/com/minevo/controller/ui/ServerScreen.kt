/*
 * Draws the server-selection screen from the state of a ServerViewModel taken from the app
 * container. The screen shows discovered servers, an address field, error lines, the checked
 * server's own description and one action button. User input goes back to the view model through
 * onAddressChange, useDiscovered and submit, and the screen never writes state itself. The
 * button's role depends on whether state.system is set: until a server has answered, it asks the
 * view model to check the address; after that, it passes control to the caller through
 * onConnected. The badge and content composables below are small pieces the screen reuses.
 */
package com.minevo.controller.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Speaker
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.data.dto.SystemInfoDto
import com.minevo.controller.net.DiscoveredServer

/** Adresse du serveur : serveurs découverts ou saisie manuelle, puis vérification. */
@Composable
fun ServerScreen(onConnected: () -> Unit) {
    val container = LocalContainer.current
    val vm: ServerViewModel = appViewModel { ServerViewModel(container) }
    // collectAsState turns the view model's state into Compose state, so each new value recomposes
    // the screen and every branch below reads the same snapshot.
    val state by vm.state.collectAsState()

    // The Scaffold padding sits outside the scroll so the scroll area stays clear of the
    // scaffold's insets, while the 24dp padding after verticalScroll is part of the scrolled
    // content.
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = stringResource(R.string.server_title),
                style = MaterialTheme.typography.headlineMedium,
            )
            // Found servers take priority. The searching or empty hint appears only when nothing
            // was found and no server has been checked, so with an empty list and a non-null
            // system neither the list nor the hint is shown.
            if (state.discovered.isNotEmpty()) {
                Text(
                    stringResource(R.string.discovery_found),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
                // Each card sends its own DiscoveredServer to useDiscovered, so tapping a card
                // goes through the view model rather than writing the field directly.
                state.discovered.forEach { server ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { vm.useDiscovered(server) },
                    ) { ServerCardContent(server) }
                }
            } else if (state.system == null) {
                Text(
                    text = stringResource(
                        if (state.searching) R.string.discovery_searching
                        else R.string.discovery_empty,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The field is disabled while a check runs, so the address cannot change under a
            // request in flight.
            OutlinedTextField(
                value = state.address,
                onValueChange = vm::onAddressChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.checking,
                label = { Text(stringResource(R.string.server_hint)) },
                singleLine = true,
            )
            // invalidAddress and error are separate fields, and both messages can show at the same
            // time.
            if (state.invalidAddress) {
                Text(
                    text = stringResource(R.string.error_invalid_address),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            state.error?.let { error ->
                Text(
                    text = error.toUserMessage(),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            state.system?.let { system ->
                Card(modifier = Modifier.fillMaxWidth()) { SystemInfoContent(system) }
            }
            // The choice is made when the click happens: with system null the click calls submit,
            // and once system is set the same button calls onConnected. Because it is disabled
            // while checking, a second submit cannot start before the first one ends.
            Button(
                onClick = { if (state.system != null) onConnected() else vm.submit() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.checking,
            ) { ServerButtonContent(state = state) }
            if (state.checking) {
                Text(
                    text = stringResource(R.string.server_checking),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
internal fun ServerBadge() {
    // This is a 40dp rounded square holding a 22dp icon, and its null contentDescription leaves it
    // out of accessibility as decoration.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Rounded.Speaker,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}

/** A discovered server: its name and address. */
@Composable
private fun ServerCardContent(server: DiscoveredServer) {
    Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        ServerBadge()
        Column {
            Text(server.name, style = MaterialTheme.typography.titleSmall)
            Text(server.baseUrl, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** What the checked server reports about itself. */
@Composable
private fun SystemInfoContent(system: SystemInfoDto) {
    Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        ServerBadge()
        Column {
            Text(stringResource(R.string.server_found), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            // The name and version are joined with a single space, for example a name and version
            // of 2.1 appear as that name followed by 2.1.
            Text("${system.name} ${system.version}", style = MaterialTheme.typography.titleSmall)
            Text("API ${system.apiVersion}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Connect until the server has answered, then continue. */
@Composable
private fun ServerButtonContent(state: ServerUiState) {
    // Only the label is chosen here, and it uses the same system-is-set test as the button's
    // onClick in ServerScreen, so the text and the action always match.
    Text(stringResource(if (state.system != null) R.string.server_continue else R.string.server_connect))
}
