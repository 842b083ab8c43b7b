// Stand-in for the Minevo music server, for tests and the launcher: HTTP + WebSocket on MockWebServer, on 127.0.0.1 only.
package com.minevo.controller.stub

import com.minevo.controller.data.dto.*
import com.minevo.controller.net.appJson
import java.io.*
import java.net.InetAddress
import java.nio.ByteBuffer
import java.time.Instant
import java.util.UUID
import java.util.concurrent.*
import java.util.zip.*
import kotlinx.serialization.json.*
import okhttp3.*
import okhttp3.mockwebserver.*
import okhttp3.mockwebserver.Dispatcher
import okio.Buffer

/** An error answered as the `{"error":{…}}` envelope. */
internal class Fail(val status: Int, val code: String, msg: String, val retryable: Boolean = false) : Exception(msg)

internal fun fail(status: Int, code: String, msg: String): Nothing = throw Fail(status, code, msg)
internal fun notFound(what: String): Nothing = fail(404, "not_found", "$what not found")
internal fun bad(msg: String): Nothing = fail(400, "request.invalid", msg)

/** Answers are encoded with the app's Json, defaults included (as a server sends whole objects). */
internal val J = Json(appJson) { encodeDefaults = true }

internal fun json(status: Int, text: String): MockResponse =
    MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(text)

internal inline fun <reified T> ok(v: T) = json(200, J.encodeToString(v))
internal fun done() = MockResponse().setResponseCode(204)

/** One request: method, decoded path segments after /api/v1, query and body. */
internal class Call(val method: String, val url: HttpUrl, val body: String, val bearer: String?) {
    val path: String = url.encodedPath
    private val segs = url.pathSegments.drop(2)
    /** The segments matched by `*` in the last successful [on]. */
    var a: List<String> = emptyList()

    fun on(m: String, pattern: String): Boolean {
        val ps = pattern.split('/')
        if (m != method || ps.size != segs.size) return false
        if (ps.indices.any { ps[it] != "*" && ps[it] != segs[it] }) return false
        a = ps.indices.filter { ps[it] == "*" }.map { segs[it] }
        return true
    }

    fun q(name: String): String? = url.queryParameter(name)
    fun obj(): JsonObject = appJson.parseToJsonElement(body).jsonObject
    fun str(key: String): String =
        obj()[key]?.jsonPrimitive?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() } ?: bad("$key is required")
    fun int(name: String, def: Int, range: IntRange): Int =
        q(name)?.let { it.toIntOrNull()?.takeIf { n -> n in range } ?: bad("$name must be in $range") } ?: def
}

internal inline fun <reified T> Call.read(): T = appJson.decodeFromString(body)

/** A 64×64 PNG of one colour, built with java.util.zip. */
internal fun solidPng(rgb: Int, size: Int = 64): ByteArray {
    val row = ByteArray(1 + size * 3).also { r -> for (x in 0 until size) for (k in 0..2) r[1 + x * 3 + k] = (rgb shr (16 - 8 * k)).toByte() }
    val raw = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { d -> repeat(size) { d.write(row) } } }.toByteArray()
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val td = type.toByteArray() + data
        d.writeInt(data.size); d.write(td); d.writeInt(CRC32().apply { update(td) }.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", raw)
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/**
 * The stand-in server. [start] it, point the app at the returned base URL, [shutdown] it at the end.
 * Requests are handled one at a time under `synchronized(state)`.
 */
class StubServer(fsRoot: File) {
    val fsRoot: File = fsRoot.canonicalFile
    val state = StubState(this.fsRoot, File(System.getProperty("user.dir"), "stubs/seed.json"))
    /** The underlying server; its request log stays usable ([takeRequest], requestCount). */
    val mock = MockWebServer()
    private class Sub(val ws: WebSocket, val topics: Set<String>?)
    private val subs = CopyOnWriteArrayList<Sub>()
    private val refusals = mutableListOf<Pair<String, String>>()
    private var seq = 0L

    /** Open WebSocket subscriptions (a test can wait for it to become 1). */
    val openSockets: Int get() = subs.size

    fun start(port: Int = 0): String {
        mock.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(state) { handle(request) }
        }
        mock.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${mock.port}"
    }

    fun shutdown() {
        subs.forEach { it.ws.close(1001, "shutdown") }
        subs.clear()
        mock.shutdown()
    }

    fun takeRequest(timeoutMs: Long = 2000): RecordedRequest? = mock.takeRequest(timeoutMs, TimeUnit.MILLISECONDS)

    /** The next request with this method whose path starts with [pathPrefix] gets HTTP 500 "server.refused". */
    fun refuseNext(method: String, pathPrefix: String) = synchronized(state) { refusals += method.uppercase() to pathPrefix }

    /** Sends an event envelope to every open socket subscribed to [topic]. */
    fun push(topic: String, payload: JsonElement = JsonNull) = synchronized(state) {
        val text = J.encodeToString(EventEnvelopeDto(++seq, now(), topic, payload))
        subs.forEach { if (it.topics == null || topic in it.topics) it.ws.send(text) }
    }

    internal fun sessionOf(token: String?): Session {
        val s = token?.let { state.sessions[it] } ?: fail(401, "auth.required", "a valid session token is required")
        if (s.expiresAt <= Instant.now()) {
            state.sessions.remove(s.token)
            fail(401, "auth.token_expired", "the session has expired")
        }
        return s
    }

    private fun handle(r: RecordedRequest): MockResponse {
        val rid = r.getHeader("X-Request-Id") ?: UUID.randomUUID().toString()
        fun err(status: Int, code: String, msg: String, retry: Boolean = false) = json(
            status, J.encodeToString(JsonObject(mapOf("error" to J.encodeToJsonElement(ErrorBodyDto(code, msg, retry, rid))))),
        )
        val resp = try {
            val url = r.requestUrl ?: notFound("path")
            val auth = r.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()
            val c = Call(r.method ?: "GET", url, r.body.clone().readUtf8(), auth)
            refusals.firstOrNull { it.first == c.method && c.path.startsWith(it.second) }?.let {
                refusals.remove(it)
                throw Fail(500, "server.refused", "refused by the test hook", true)
            }
            route(c)
        } catch (f: Fail) {
            err(f.status, f.code, f.message.orEmpty(), f.retryable)
        } catch (e: IllegalArgumentException) {
            err(400, "request.invalid", e.message?.take(200) ?: "malformed request")
        } catch (e: Exception) {
            err(500, "server.internal", e.toString(), true)
        }
        return resp.setHeader("X-Request-Id", rid)
    }

    private fun route(c: Call): MockResponse {
        if (c.method == "GET" && c.path == "/health") return MockResponse().setHeader("Content-Type", "text/plain").setBody("ok")
        if (!c.path.startsWith("/api/v1/")) notFound(c.path)
        when {
            c.on("GET", "system/info") -> return ok(state.system)
            c.on("POST", "auth/login") -> {
                val r = c.read<LoginRequestDto>()
                if (state.users.isEmpty()) fail(409, "auth.setup_required", "no user exists yet: run setup first")
                val u = state.users.firstOrNull { it.dto.username == r.username && it.password == r.password }
                    ?: fail(401, "auth.invalid_credentials", "wrong username or password")
                return ok(state.openSession(u, r.clientAgent))
            }
            c.on("POST", "auth/setup") -> {
                val r = c.read<LoginRequestDto>()
                if (state.users.isNotEmpty()) fail(409, "auth.setup_done", "a user already exists")
                if (r.username.isBlank() || r.password.isEmpty()) bad("username and password are required")
                return ok(state.openSession(state.addUser(r.username.trim(), r.password), r.clientAgent))
            }
            c.on("GET", "ws") -> return socket(c)
        }
        val s = sessionOf(c.bearer)
        return zoneRoutes(c) ?: libraryRoutes(c) ?: when {
            c.on("GET", "auth/session") ->
                ok(SessionResponseDto(s.user, s.id, "native", s.issuedAt.toString(), s.expiresAt.toString(), s.clientAgent, "127.0.0.1"))
            c.on("POST", "auth/logout") -> {
                state.sessions.remove(s.token)
                done()
            }
            c.on("GET", "covers/*") -> MockResponse().setHeader("Content-Type", "image/png")
                .setBody(Buffer().write(solidPng(state.covers[c.a[0]] ?: notFound("cover ${c.a[0]}"))))
            else -> notFound("${c.method} ${c.path}")
        }
    }

    private fun socket(c: Call): MockResponse {
        sessionOf(c.q("token"))
        val topics = c.q("topics")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()?.ifEmpty { null }
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { subs += Sub(webSocket, topics) }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                subs.removeIf { it.ws == webSocket }
                webSocket.close(1000, null)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { subs.removeIf { it.ws == webSocket } }
        })
    }
}

internal fun zonePayload(z: Zone) = buildJsonObject { put("zoneId", z.id) }
