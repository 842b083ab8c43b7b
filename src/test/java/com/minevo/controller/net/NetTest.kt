/*
 * Tests the network layer through the app's container: the error envelope turned into ApiError,
 * non-JSON and refused connections turned into network errors, the bearer header, address
 * normalization, PagedModel paging and the events socket. Suspending calls run under runBlocking.
 * Where a flow emission is awaited, the collector is started UNDISPATCHED before the action that
 * emits, so the value cannot be missed.
 */
package com.minevo.controller.net

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.AppTest
import com.minevo.controller.data.dto.PageDto
import com.minevo.controller.stub.zonePayload
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The network layer through the app's own container, against the stand-in server. */
@RunWith(AndroidJUnit4::class)
class NetTest : AppTest() {

    /**
     * The cast fails the test if the block succeeds, which leaves null, or if it throws anything
     * other than an ApiError.
     */
    private fun apiError(block: suspend () -> Unit): ApiError =
        runBlocking { runCatching { block() }.exceptionOrNull() as ApiError }

    @Test
    fun errorEnvelopeBecomesApiErrorAndSessionDeathIsPublished() = runBlocking {
        signIn()
        server.refuseNext("GET", "/api/v1/zones")
        val refused = apiError { container.api.zones() }
        assertEquals("server.refused" to 500, refused.code to refused.status)
        // A refused call with status 500 is marked retryable.
        assertTrue(refused.retryable)

        // UNDISPATCHED runs the collector up to its first suspension, so it is already subscribed
        // before the sessions are cleared; the timeout bounds the wait.
        val published = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5_000) { container.client.unauthorized.first() } }
        // With no server sessions, the next call is answered with 401.
        synchronized(state) { state.sessions.clear() }
        val dead = apiError { container.api.zones() }
        assertEquals("auth.required" to 401, dead.code to dead.status)
        assertEquals("auth.required", published.await())
    }

    @Test
    fun badBodyAndRefusedConnectionBecomeNetworkErrors() {
        // The HTML body cannot be read as an error envelope.
        val proxy = MockWebServer().apply { enqueue(MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>")) }
        proxy.start()
        container.settings.baseUrl = proxy.url("/").toString().trimEnd('/')
        val bad = apiError { container.api.health() }
        proxy.shutdown()
        assertEquals(NETWORK_BAD_RESPONSE to 502, bad.code to bad.status)
        // The message keeps the body text.
        assertTrue(bad.message!!.contains("Bad gateway"))

        // Binding port 0 and closing it right away gives a port that nothing listens on, so the
        // connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        container.settings.baseUrl = "http://127.0.0.1:$port"
        val down = apiError { container.api.systemInfo() }
        assertEquals(NETWORK_UNREACHABLE, down.code)
        assertTrue(down.retryable)
    }

    @Test
    fun loginGoesWithoutTokenOtherCallsWithBearer() = runBlocking {
        signIn()
        // Discards the request signIn made, so the next request taken is this test's login.
        server.takeRequest()
        container.api.login("admin", "secret")
        container.api.zones()
        val login = server.takeRequest()!!
        assertEquals("/api/v1/auth/login", login.path)
        assertNull(login.getHeader("Authorization"))
        // The next request is the zones call, which carries the token from the login.
        assertEquals("Bearer ${container.tokens.token()}", server.takeRequest()!!.getHeader("Authorization"))
    }

    @Test
    fun normalizeAcceptsAddressesAndRejectsTheRest() {
        assertEquals("http://host:8080", ServerSettings.normalize(" host:8080 "))
        assertEquals("https://10.0.0.2", ServerSettings.normalize("https://10.0.0.2/"))
        assertEquals("http://h:1/minevo", ServerSettings.normalize("h:1/minevo/"))
        // Rejected: empty or blank input, a space in the host, other schemes, a missing host, a
        // query, a fragment and a port above 65535.
        for (bad in listOf("", "  ", "my host", "ftp://h", "http://", "h:1?x=1", "h:1#top", "h:99999")) {
            // The input doubles as the assertion message, so a failure names it.
            assertNull(bad, ServerSettings.normalize(bad))
        }
    }

    @Test
    fun pagedModelFollowsCursorsAndKeepsItemsAfterError() = runBlocking {
        val asked = mutableListOf<String?>()
        var failOnce = true
        // The loader records every cursor it is called with, and the second page fails exactly
        // once.
        val model = PagedModel<Int> { cursor ->
            asked += cursor
            when (cursor) {
                null -> PageDto(listOf(1, 2), "c2")
                else -> if (failOnce) { failOnce = false; throw ApiError("server.refused", "no") } else PageDto(listOf(3), null)
            }
        }
        model.loadMore()
        // The first call returns page one with cursor c2; the second fails, which keeps the items,
        // sets the error and leaves done false.
        model.loadMore()
        assertEquals(listOf(1, 2), model.state.value.items)
        assertEquals("server.refused", model.state.value.error?.code)
        assertFalse(model.state.value.done)
        model.loadMore()
        // The retry asks for c2 again and finishes the list; the fourth call asks for nothing
        // because done is set, so only three cursors are recorded.
        model.loadMore()
        assertEquals(listOf(1, 2, 3), model.state.value.items)
        assertTrue(model.state.value.done)
        assertNull(model.state.value.error)
        assertEquals(listOf(null, "c2", "c2"), asked)
        // reload starts again from a null cursor and replaces the items with the first page.
        model.reload()
        assertEquals(listOf(1, 2) to null, model.state.value.items to asked.last())

        // A load cancelled with its caller (its row scrolled away) leaves nothing loading.
        var hang = true
        val cancelled = PagedModel<Int> { if (hang) { hang = false; awaitCancellation() } else PageDto(listOf(7), null) }
        // The load suspends in awaitCancellation and is then cancelled; the following loadMore
        // must run rather than be held back by a leftover loading state.
        launch(start = CoroutineStart.UNDISPATCHED) { cancelled.loadMore() }.cancelAndJoin()
        cancelled.loadMore()
        assertEquals(listOf(7), cancelled.state.value.items)

        // So does a load that fails with something other than an ApiError (an unreadable page).
        var broken = true
        val failing = PagedModel<Int> { if (broken) { broken = false; throw IllegalStateException("bad page") } else PageDto(listOf(8), null) }
        // runCatching absorbs the exception whether or not loadMore throws it onward.
        runCatching { failing.loadMore() }
        failing.loadMore()
        assertEquals(listOf(8), failing.state.value.items)
    }

    @Test
    fun eventsClientDeliversPushedEnvelope() = runBlocking {
        signIn()
        container.events.start()
        // Both the server socket and the client status must be up before the push.
        until { server.openSockets == 1 && container.events.status.value == EventsClient.Status.CONNECTED }
        val got = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5_000) { container.events.topics.first() } }
        // zonePayload builds the event body for the zone, including its zoneId.
        server.push("queue.updated", zonePayload(state.zones.getValue("z-1")))
        val event = got.await()
        assertEquals("queue.updated", event.topic)
        assertEquals("z-1", event.payload.jsonObject["zoneId"]!!.jsonPrimitive.content)
    }
}
