/*
 * Sends requests to the configured server on the IO dispatcher and returns the response text,
 * turning every failure into ApiError. All public verbs funnel into execute, which builds the URL,
 * adds a fresh X-Request-Id and, unless anonymous, a Bearer token, then maps network, parse and
 * server errors. Session-death codes are also broadcast through unauthorized.
 */
package com.minevo.controller.net

import com.minevo.controller.data.dto.ErrorEnvelopeDto
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP-слой: каждый запрос получает X-Request-Id, неанонимные — Bearer-токен.
 *
 * Ошибки разбираются из тела `{error:{code,message,retryable,requestId}}`; коды смерти сессии
 * дополнительно публикуются в [unauthorized].
 */
class ApiClient(private val settings: ServerSettings, private val tokens: TokenStore) {

    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Replay is zero, so codes emitted while nothing collects are lost; DROP_OLDEST keeps tryEmit
     * from failing when eight codes are already pending.
     */
    private val unauthorizedMutable = MutableSharedFlow<String>(
        extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Код смерти сессии (`auth.required`/`auth.token_expired`/`auth.token_revoked`). */
    val unauthorized: SharedFlow<String> = unauthorizedMutable.asSharedFlow()

    suspend fun get(path: String, query: Map<String, String> = emptyMap(), anonymous: Boolean = false): String =
        execute("GET", path, query, null, anonymous)

    /** [anonymous] — запрос без заголовка Authorization. */
    suspend fun post(path: String, body: String? = null, anonymous: Boolean = false): String =
        execute("POST", path, emptyMap(), body, anonymous)
    suspend fun put(path: String, body: String?): String = execute("PUT", path, emptyMap(), body, false)
    suspend fun patch(path: String, body: String?): String = execute("PATCH", path, emptyMap(), body, false)
    suspend fun delete(path: String, body: String? = null, query: Map<String, String> = emptyMap()): String =
        execute("DELETE", path, query, body, false)

    private suspend fun execute(
        method: String, path: String, query: Map<String, String>, jsonBody: String?, anonymous: Boolean,
    ): String = withContext(Dispatchers.IO) {
        // A missing base URL is marked retryable, while an unparseable one below keeps retryable
        // false.
        val base = settings.baseUrl
            ?: throw ApiError(NETWORK_UNREACHABLE, "адрес сервера не задан", retryable = true)
        val url = (base + path).toHttpUrlOrNull()?.newBuilder()
            ?: throw ApiError(NETWORK_UNREACHABLE, "некорректный адрес: $base$path")
        query.forEach { (k, v) -> url.addQueryParameter(k, v) }
        val body = jsonBody?.toRequestBody(JSON_MEDIA)
        val req = Request.Builder().url(url.build())
            .header("X-Request-Id", UUID.randomUUID().toString())
            .apply {
                when (method) {
                    "GET" -> get()
                    "POST" -> post(body ?: EMPTY_BODY)
                    "DELETE" -> delete(body)
                    else -> method(method, body)
                }
            }
        // The token is read on every call, and a null token sends no Authorization header.
        if (!anonymous) tokens.token()?.let { req.header("Authorization", "Bearer $it") }
        val response = try {
            http.newCall(req.build()).execute()
        } catch (e: IOException) {
            // Only transport failures land here, and they are flagged retryable.
            throw ApiError(NETWORK_UNREACHABLE, e.message ?: "сеть недоступна", retryable = true)
        }
        response.use { resp ->
            val text = resp.body?.string().orEmpty()
            // Any non-2xx status throws; the body is read first so the error can be parsed, and
            // use closes the response either way.
            if (!resp.isSuccessful) throw toApiError(resp.code, text, resp.header("X-Request-Id"))
            text
        }
    }

    private fun toApiError(status: Int, text: String, requestId: String?): ApiError {
        // A body that is not the error envelope, for example an HTML gateway page, yields
        // NETWORK_BAD_RESPONSE with the status and at most 200 characters of text.
        val body = runCatching { appJson.decodeFromString(ErrorEnvelopeDto.serializer(), text).error }.getOrNull()
            ?: return ApiError(
                NETWORK_BAD_RESPONSE, "ответ не разобран (HTTP $status): ${text.take(200)}", status,
                requestId = requestId,
            )
        // These codes are broadcast and still thrown, so the caller fails as well.
        if (body.code in LOG_OUT_CODES) unauthorizedMutable.tryEmit(body.code)
        // The body's requestId wins, and the response header is the fallback.
        return ApiError(body.code, body.message, status, body.retryable, body.requestId ?: requestId)
    }

    companion object {
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
        private val EMPTY_BODY = "".toRequestBody(null)
    }
}
