/*
 * Drives the login screen: submit calls the login or setup endpoint, stores the returned tokens
 * and signals success through loggedIn, while state tracks busy, error and whether setup is
 * required.
 */
package com.minevo.controller.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.net.ApiError
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(private val container: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    /**
     * One buffered slot with DROP_OLDEST lets tryEmit succeed without suspending, even with no
     * collector.
     */
    private val _loggedIn = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val loggedIn: SharedFlow<Unit> = _loggedIn.asSharedFlow()

    fun submit(username: String, password: String) {
        // Read before launching so the request matches the mode shown at submission.
        val wasSetup = _state.value.setupMode
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                val resp = if (wasSetup) {
                    container.api.setup(username, password)
                } else {
                    container.api.login(username, password)
                }
                // Tokens are stored before onLoggedIn runs and before success is signalled.
                container.tokens.save(resp)
                container.onLoggedIn()
                _loggedIn.tryEmit(Unit)
            } catch (e: ApiError) {
                // Switches to setup mode without an error, so the next submit calls setup instead
                // of login.
                if (e.code == "auth.setup_required") {
                    _state.update { it.copy(setupMode = true, busy = false, error = null) }
                } else {
                    _state.update { it.copy(busy = false, error = e) }
                }
            }
        }
    }
}
