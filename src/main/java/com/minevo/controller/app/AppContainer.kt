package com.minevo.controller.app

import android.content.Context
import com.minevo.controller.net.ApiClient
import com.minevo.controller.net.AppPrefs
import com.minevo.controller.net.MinevoApi
import com.minevo.controller.net.EventsClient
import com.minevo.controller.net.ServerDiscovery
import com.minevo.controller.net.ServerSettings
import com.minevo.controller.net.TokenStore
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Manual DI container.
 * Everything here is a singleton tied to the Application lifetime.
 */
class AppContainer(context: Context) {
    val settings = ServerSettings(context)

    val prefs = AppPrefs(context)
    val tokens = TokenStore(context)

    val client = ApiClient(settings, tokens)
    val api = MinevoApi(client)
    val events = EventsClient(settings, tokens)
    val discovery = ServerDiscovery(context)
    val navBus = NavBus()

    // Library mutations — collected by screens that cache their own copy of
    // the library state so they can reload instead of going stale.
    private val _mutations = MutableSharedFlow<Unit>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val mutations: SharedFlow<Unit> = _mutations.asSharedFlow()
    /**
     * With DROP_OLDEST, tryEmit never suspends and always returns true. With no collector (replay
     * is 0), the signal is lost rather than kept for later.
     */
    fun markMutation(): Boolean = _mutations.tryEmit(Unit)

    /** Called after a successful login. */
    fun onLoggedIn() { events.start() }

    /** Called on logout. */
    fun onLoggedOut() {
        // Stop the event stream before clearing tokens, so it is not left running without a token.
        events.stop()
        tokens.clear()
    }

    fun coverUrl(url: String): String? = settings.baseUrl?.let { it + url }
}
