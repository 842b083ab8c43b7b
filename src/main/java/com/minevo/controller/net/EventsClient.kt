package com.minevo.controller.net

import com.minevo.controller.data.dto.EventEnvelopeDto
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Live push channel over WebSocket (`/api/v1/ws`). One shared
 * connection for all topics.
 *
 * - Auth: `?token=…` query param.
 * - Topics: downlink envelopes arrive as [EventEnvelopeDto]; malformed frames
 *   are ignored.
 * - Resync: after every dropped connection the client emits a [resync] signal.
 * - Reconnect: exponential backoff 1s → 2s → … capped at 30s, reset after a
 *   successful open.
 */
class EventsClient(
    private val settings: ServerSettings,
    private val tokens: TokenStore,
) {
    enum class Status { DISCONNECTED, CONNECTING, CONNECTED }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _status = MutableStateFlow(Status.DISCONNECTED)
    val status: StateFlow<Status> = _status

    /** Human-readable reason for the last disconnect (null once connected
     *  or after [stop]) — typically the socket failure or close message. */
    private val _failureReason = MutableStateFlow<String?>(null)
    val failureReason: StateFlow<String?> = _failureReason

    /**
     * tryEmit from the socket callback never blocks; a slow collector loses the oldest envelopes
     * beyond 64.
     */
    private val _topics = MutableSharedFlow<EventEnvelopeDto>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val topics: SharedFlow<EventEnvelopeDto> = _topics.asSharedFlow()

    /** Emitted each time a connection ends while the client is still running. */
    private val _resync = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val resync: SharedFlow<Unit> = _resync.asSharedFlow()

    /**
     * Pings every 30s make a silently dead connection surface through onFailure.
     */
    private val http: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    /**
     * Written on the loop's IO thread and read by stop() from any thread.
     */
    @Volatile private var socket: WebSocket? = null
    @Volatile private var running = false
    private var loop: Job? = null

    /** Begin (or no-op if already) maintaining the connection loop. */
    fun start() {
        // A second start() while running keeps the existing loop.
        if (running) return
        running = true
        loop = scope.launch { runLoop() }
    }

    /** Stop the connection loop and close the socket. */
    fun stop() {
        running = false
        socket?.close(CLOSE_NORMAL, null)
        socket = null
        _status.value = Status.DISCONNECTED
        _failureReason.value = null
        loop?.cancel()
        loop = null
    }

    private suspend fun runLoop() {
        var backoffMs = INITIAL_BACKOFF_MS
        while (running) {
            val url = buildUrl()
            if (url == null) {
                // No server/token yet; wait for configuration instead of spinning.
                _status.value = Status.DISCONNECTED
                _failureReason.value = "адрес сервера или токен не заданы"
                delay(2_000)
                continue
            }
            _status.value = Status.CONNECTING
            connectAndHold(url).also { wasOpen ->
                if (!running) { _status.value = Status.DISCONNECTED; return }
                // Never suspends: with no collector the signal is dropped, and at most 4 unread
                // signals are kept.
                _resync.tryEmit(Unit)
                // Backoff is updated before the delay, so repeated failures wait 2s, 4s, 8s, 16s,
                // then 30s (32s capped); any session that reached onOpen resets it to 1s.
                backoffMs = if (wasOpen) INITIAL_BACKOFF_MS else (backoffMs * 2).coerceAtMost(MAX_BACKOFF_MS)
            }
            delay(backoffMs)
        }
        // Reached when running turns false during a delay.
        _status.value = Status.DISCONNECTED
    }

    /** Open one socket and suspend until it closes/fails. Returns whether it
     *  had successfully opened (used to reset backoff). */
    private suspend fun connectAndHold(url: String): Boolean = suspendCancellableCoroutine { cont ->
        val opened = AtomicBoolean(false)
        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Read at the end of the session to decide whether backoff resets.
                opened.set(true)
                _status.value = Status.CONNECTED
                _failureReason.value = null
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val envelope = runCatching {
                    appJson.decodeFromString(EventEnvelopeDto.serializer(), text)
                }.getOrNull() ?: return // ignore malformed frames but keep the socket
                _topics.tryEmit(envelope)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // isActive lets only the first terminal callback through; a socket dropped by
                // stop() leaves the status fields to stop() and to any newer session.
                if (!cont.isActive) return
                _status.value = Status.DISCONNECTED
                _failureReason.value = response?.let { "сервер ответил HTTP ${it.code}" }
                    ?: (t.message ?: "соединение не открылось")
                cont.resume(opened.get())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Replying with a normal close completes the handshake, so onClosed fires and ends
                // the wait.
                webSocket.close(CLOSE_NORMAL, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (!cont.isActive) return
                _status.value = Status.DISCONNECTED
                _failureReason.value = "сервер закрыл соединение (код $code)"
                cont.resume(opened.get())
            }
        }
        val webSocket = http.newWebSocket(Request.Builder().url(url).build(), listener)
        socket = webSocket
        // Cancelling the loop drops the socket at once instead of waiting for a close handshake.
        cont.invokeOnCancellation { webSocket.cancel() }
    }

    private fun buildUrl(): String? {
        val base = settings.baseUrl ?: return null
        val token = tokens.token() ?: return null
        // An unparsable base URL also yields null, so the loop waits 2s and retries; the token is
        // percent-encoded as a query value.
        return "$base/api/v1/ws".toHttpUrlOrNull()
            ?.newBuilder()
            ?.addQueryParameter("token", token)
            ?.addQueryParameter("topics", TOPICS)
            ?.build()
            ?.toString()
    }

    companion object {
        private const val INITIAL_BACKOFF_MS = 1_000L
        private const val MAX_BACKOFF_MS = 30_000L
        private const val CLOSE_NORMAL = 1000
        private const val TOPICS =
            "queue.updated,playback.state.updated,zone.updated,endpoint.updated," +
                "radio.updated,fs.updated,library.updated"
    }
}
