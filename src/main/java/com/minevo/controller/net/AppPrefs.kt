package com.minevo.controller.net

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Small non-secret UI preferences (theme choice, last-active zone, language),
 * kept in plain SharedPreferences.
 */
class AppPrefs(context: Context) {

    /**
     * The file name and keys below are the storage contract; renaming any of them leaves
     * previously saved values unread.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Read once at construction; after that only setTheme on this instance changes the flow, not
     * writes made through another instance.
     */
    private val themeMutable = MutableStateFlow(prefs.getString(KEY_THEME, DEFAULT_THEME) ?: DEFAULT_THEME)

    /** Selected theme id; updated live by [setTheme]. */
    val themeId: StateFlow<String> = themeMutable

    fun setTheme(id: String) {
        // The flow is updated before the asynchronous apply() so observers switch theme without
        // waiting for the disk write.
        themeMutable.value = id
        prefs.edit().putString(KEY_THEME, id).apply()
    }

    /** Remembered active zone. */
    var activeZoneId: String?
        get() = prefs.getString(KEY_ACTIVE_ZONE, null)
        set(value) {
            // Assigning null removes the key, so the getter returns null again.
            prefs.edit().putString(KEY_ACTIVE_ZONE, value).apply()
        }

    /** Selected language code; defaults to [DEFAULT_LANGUAGE]. */
    var languageCode: String
        get() = readLanguage(prefs)
        set(value) {
            prefs.edit().putString(KEY_LANGUAGE, value).apply()
        }

    companion object {
        private const val PREFS_NAME = "minevo_ui"
        private const val KEY_THEME = "theme_id"
        private const val KEY_ACTIVE_ZONE = "active_zone_id"
        private const val KEY_LANGUAGE = "language_code"
        private const val DEFAULT_THEME = "warm_vinyl"
        private const val DEFAULT_LANGUAGE = "en"

        /**
         * Read the persisted language code straight from a [Context].
         * Falls back to [DEFAULT_LANGUAGE] when nothing is stored or the context is null.
         */
        fun readLanguage(context: Context?): String =
            readLanguage(context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))

        /**
         * Both overloads share this fallback, so a missing key and a missing prefs file both yield
         * DEFAULT_LANGUAGE.
         */
        private fun readLanguage(prefs: SharedPreferences?): String =
            prefs?.getString(KEY_LANGUAGE, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
    }
}
