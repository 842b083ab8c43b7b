/*
 * Holds the process-wide locale. init has to run before wrap; otherwise wrap uses the device
 * default read when this object was first touched.
 */
package com.minevo.controller.ui

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The app language: set once from AppPrefs at start, then applied to the base context. */
object AppLocale {
    private var locale: Locale = Locale.getDefault()

    fun init(code: String) {
        locale = Locale.forLanguageTag(code)
        // Setting the JVM default as well means formatting that does not go through a Context uses
        // the same language.
        Locale.setDefault(locale)
    }

    fun wrap(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        // Returns a new context, and the passed one keeps its own configuration.
        return context.createConfigurationContext(config)
    }
}
