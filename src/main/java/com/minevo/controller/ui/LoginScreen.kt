/*
 * Sign-in form driven by LoginViewModel. The typed username and password live in this composable;
 * submit hands them to the view model, whose state drives the busy, error and setup-mode
 * rendering. Success arrives as a separate loggedIn stream rather than as state, so onLoggedIn
 * runs once per emission. The footer shows the current server and calls onChangeServer when
 * tapped.
 */
package com.minevo.controller.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.minevo.controller.R

/** Sign-in form; switches to first-run setup when the server asks for it. */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit, onChangeServer: () -> Unit) {
    val container = LocalContainer.current
    val vm: LoginViewModel = appViewModel { LoginViewModel(container) }
    val state by vm.state.collectAsState()
    // rememberSaveable keeps the typed text across configuration changes such as rotation.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves. It keeps calling the onLoggedIn captured at that first launch.
    LaunchedEffect(Unit) { vm.loggedIn.collect { onLoggedIn() } }

    Scaffold { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Title, hint and button label all switch on setupMode, so the same two fields serve
            // both sign-in and first-run setup.
            Text(
                stringResource(if (state.setupMode) R.string.login_setup_title else R.string.login_title),
                style = MaterialTheme.typography.headlineMedium,
            )
            if (state.setupMode) Text(stringResource(R.string.login_setup_hint), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Both fields are disabled while a request is busy, so the values being sent cannot
            // change mid-request.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text(stringResource(R.string.login_username)) },
                singleLine = true,
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
                label = { Text(stringResource(R.string.login_password)) },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
            )
            // The error goes through toUserMessage, so the text shown comes from that mapping and
            // not from the error object directly.
            state.error?.let { Text(it.toUserMessage(), color = MaterialTheme.colorScheme.error) }
            // Only the username is trimmed. The button is enabled only when idle with a non-blank
            // username and a non-empty password, so a password of spaces passes and a username of
            // spaces does not.
            Button(
                onClick = { vm.submit(username.trim(), password) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy && username.isNotBlank() && password.isNotEmpty(),
            ) { Text(stringResource(if (state.setupMode) R.string.setup_submit else R.string.login_submit)) }
            TextButton(onClick = onChangeServer) {
                // baseUrl is read from preferences on each recomposition. With no server set, only
                // the label and colon appear.
                Text("${stringResource(R.string.label_server)}: ${container.settings.baseUrl.orEmpty()}")
            }
        }
    }
}
