/*
 * Stores the server address and cleans up typed input. normalize turns text into a canonical base
 * URL or null. baseUrl reads and writes a private SharedPreferences file and does not check what
 * it is given.
 */
package com.minevo.controller.net

import android.content.Context
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** The chosen server's base URL, kept in SharedPreferences; null until one is set. */
class ServerSettings(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var baseUrl: String?
        get() = prefs.getString(KEY_BASE_URL, null)
        set(value) {
            // apply writes to disk in the background, but the getter sees the new value at once.
            // Assigning null through putString removes the key, so the getter returns null again.
            prefs.edit().putString(KEY_BASE_URL, value).apply()
        }

    companion object {
        private const val PREFS_NAME = "minevo_server"
        private const val KEY_BASE_URL = "base_url"

        /**
         * Turns typed input into a base URL without a trailing slash ("host:8080" gives
         * "http://host:8080"), or null when it is not an http(s) address with a host.
         */
        fun normalize(address: String): String? {
            val text = address.trim()
            if (text.isEmpty() || text.any { it.isWhitespace() }) return null
            // A scheme other than http or https is kept here and then rejected by toHttpUrlOrNull,
            // which parses only those two.
            val withScheme = if ("://" in text) text else "http://$text"
            val url = withScheme.toHttpUrlOrNull() ?: return null
            // An address carrying a query or fragment, such as "host/?x=1", gives null.
            if (url.query != null || url.fragment != null) return null
            return url.toString().trimEnd('/')
        }
    }
}
