/*
 * Starts the UI: takes the shared container from the application object, provides it to the
 * Compose tree through LocalContainer, and wraps AppRoot in the theme whose id is stored in prefs.
 */
package com.minevo.controller

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.minevo.controller.app.MinevoApplication
import com.minevo.controller.ui.AppRoot
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.theme.MinevoTheme
import com.minevo.controller.ui.theme.schemeById

/** The start: provides the container and the chosen theme, then shows [AppRoot]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the process runs any Application class other than
        // MinevoApplication.
        val container = (application as MinevoApplication).container
        setContent {
            // Each new themeId recomposes this block, so a theme change shows at once without
            // recreating the activity.
            val themeId by container.prefs.themeId.collectAsState()
            CompositionLocalProvider(LocalContainer provides container) {
                MinevoTheme(schemeById(themeId)) { AppRoot(container) }
            }
        }
    }
}
