package com.minevo.controller.net

/**
 * `requestId` — из тела ошибки либо из заголовка `X-Request-Id` ответа.
 */
class ApiError(
    val code: String,
    message: String,
    val status: Int = 0,
    val retryable: Boolean = false,
    val requestId: String? = null,
) : RuntimeException(message)
