/*
 * Keeps one session token in its own private preferences file. save overwrites any earlier token,
 * token reads it back or gives null, and clear removes it.
 */
package com.minevo.controller.net

import android.content.Context
import com.minevo.controller.data.dto.LoginResponseDto

/** The session token from the last login or setup, kept in SharedPreferences. */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString(KEY_TOKEN, null)

    fun save(response: LoginResponseDto) {
        // Only the token field of the response is kept. The new value is visible to token() at
        // once, even before the disk write ends.
        prefs.edit().putString(KEY_TOKEN, response.token).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    private companion object {
        const val PREFS_NAME = "minevo_auth"
        const val KEY_TOKEN = "token"
    }
}
