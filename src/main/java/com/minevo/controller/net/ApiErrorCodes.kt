package com.minevo.controller.net

/** Коды смерти сессии: о них сообщается через [ApiClient.unauthorized]. */
val LOG_OUT_CODES = setOf("auth.required", "auth.token_expired", "auth.token_revoked")

/** Собственные коды клиента для сетевых сбоев. */
const val NETWORK_BAD_RESPONSE = "network.bad_response"
/**
 * Used both for a missing or malformed address and for I/O failures.
 */
const val NETWORK_UNREACHABLE = "network.unreachable"
