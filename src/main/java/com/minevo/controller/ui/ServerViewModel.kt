/*
 * Drives the server connection screen by keeping one ServerUiState flow, which discovery results,
 * address edits and server checks all update, and exposing it read-only as state. Network
 * discovery starts when the view model is created and stops in onCleared. Discovery runs
 * separately from the typed address: choosing a found server only fills in the address and runs
 * the same submit path. submit normalizes the address, saves it to settings, then calls health
 * followed by systemInfo.
 */
package com.minevo.controller.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.net.ApiError
import com.minevo.controller.net.DiscoveredServer
import com.minevo.controller.net.ServerSettings
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// задержка перед сбросом признака обнаружения
private const val DISCOVERY_HINT_DELAY_MS: Long = 5_000

/**
 * Backing logic экрана подключения: ручной адрес и обнаружение в сети.
 *
 * Обнаружение серверов работает независимо от ручного адреса: пользователь
 * выбирает найденный сервер, и адрес подставляется в поле. После выбора
 * выполняется обычная проверка сервера.
 */
class ServerViewModel(private val container: AppContainer) : ViewModel() {
    /**
     * The initial address is the saved base URL, or an empty string when none is stored; every
     * other field keeps its ServerUiState default.
     */
    private val mutable = MutableStateFlow(
        ServerUiState(
            address = container.settings.baseUrl.orEmpty(),
        ),
    )

    /** Состояние экрана. */
    val state: StateFlow<ServerUiState> = mutable.asStateFlow()

    init {
        viewModelScope.launch {
            // Each emitted list replaces the discovered field as a whole, and collection lasts
            // until viewModelScope is cancelled.
            container.discovery.servers.collect { found ->
                mutable.update { it.copy(discovered = found) }
            }
        }
        container.discovery.start()
        // This timer is the only code that clears searching, 5,000 ms after creation, whether or
        // not any server was found; discovery itself keeps running until onCleared.
        viewModelScope.launch {
            delay(DISCOVERY_HINT_DELAY_MS)
            mutable.update { it.copy(searching = false) }
        }
        // A previously saved address is checked automatically when the screen opens.
        if (!container.settings.baseUrl.isNullOrBlank()) {
            submit()
        }
    }

    override fun onCleared() {
        container.discovery.stop()
    }

    /**
     * Clearing the validation flag, system and error stops a result from an earlier address from
     * staying on screen while a new one is typed.
     */
    fun onAddressChange(value: String) {
        mutable.update { it.copy(address = value, invalidAddress = false, system = null, error = null) }
    }

    /** Берёт адрес найденного сервера и сразу проверяет его. */
    fun useDiscovered(server: DiscoveredServer) {
        // The address goes into state before submit because submit reads it from mutable.value.
        mutable.update { it.copy(address = server.baseUrl) }
        submit()
    }

    fun submit() {
        val current = mutable.value
        // The normalized value is what gets saved, while the address field keeps the text exactly
        // as typed.
        val normalized = ServerSettings.normalize(current.address)
        if (normalized == null) {
            // For an invalid address nothing is saved and no request starts; checking, system and
            // error keep their previous values.
            mutable.update { it.copy(invalidAddress = true) }
            return
        }
        // The URL is stored before any request, so it stays saved even when the check then fails.
        container.settings.baseUrl = normalized
        mutable.update { it.copy(checking = true, system = null, error = null) }
        viewModelScope.launch {
            try {
                // systemInfo runs only after health returns; an ApiError from either call resets
                // checking and records the error.
                container.api.health()
                val info = container.api.systemInfo()
                mutable.update { it.copy(checking = false, system = info) }
            } catch (cause: ApiError) {
                mutable.update { it.copy(checking = false, error = cause) }
            }
        }
    }

    /**
     * This reads only the token store and does not depend on whether a server check has succeeded.
     */
    fun hasToken(): Boolean = container.tokens.token() != null
}
