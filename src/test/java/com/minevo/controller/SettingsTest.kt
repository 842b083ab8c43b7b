/*
 * Helpers shared by settings-screen tests, plus the tests of the settings tab itself.
 * openSettings, tap and colorOf are extensions on AppTest so that other test classes can call
 * them. The tests check the shown connection facts against server state, that refresh reads system
 * info again, that logout ends the session on both sides, and that theme and language choices are
 * stored in AppPrefs and applied.
 */
package com.minevo.controller

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.net.AppPrefs
import com.minevo.controller.stub.ShadowNsdManager
import com.minevo.controller.stub.StubState
import com.minevo.controller.ui.theme.MidnightEmeraldScheme
import com.minevo.controller.ui.theme.WarmVinylScheme
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Opens the settings tab, then the screen behind [link] when given, each after the transition has ended. */
fun AppTest.openSettings(link: Int? = null) {
    clickDesc(str(R.string.nav_settings))
    // The queue text disappearing shows that the home screen has left, so later lookups cannot
    // match nodes from both screens.
    waitGone(str(R.string.home_queue))
    link?.let {
        clickText(str(it))
        // When the theme heading is gone, the sub-screen has replaced the settings list.
        waitGone(str(R.string.settings_theme))
    }
}

/**
 * Clicks [text] once it is enabled, after scrolling the outer scroller to it (a chip row's own
 * scroll hides it from performScrollTo).
 */
fun AppTest.tap(text: String) {
    until { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    // Any failure is ignored, because the text may not be inside a scroller at all.
    runCatching { compose.onAllNodes(hasScrollAction() and hasAnyDescendant(hasText(text))).onFirst().performScrollToNode(hasText(text)) }
    clickText(text)
}

/** The colour the first text [text] is drawn with. */
fun AppTest.colorOf(text: String): Color {
    val out = mutableListOf<TextLayoutResult>()
    // GetTextLayoutResult adds the current layout to the list, and its text style carries the
    // colour the theme applied.
    compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(out) }
    return out[0].layoutInput.style.color
}

/** The settings tab: connection facts, refresh, logout, theme, language and change of server. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
class SettingsTest : AppTest() {

    @Test
    fun showsConnectionRefreshesAndLogsOut() {
        launchSignedIn()
        until { server.openSockets == 1 }
        openSettings()
        // single() fails unless exactly one session exists.
        val session = synchronized(state) { state.sessions.values.single() }
        waitText("Minevo (stub) 0.9.0-stub")
        waitText(url)
        waitText(str(R.string.settings_account, "admin"))
        waitText(str(R.string.settings_expires, session.expiresAt.toString()))
        waitText(str(R.string.ws_connected))
        // The version changes only on the server, so the new text can only appear after refresh
        // reads it again.
        synchronized(state) { state.system = state.system.copy(version = "1.0.0") }
        clickText(str(R.string.main_refresh))
        waitText("Minevo (stub) 1.0.0")

        clickText(str(R.string.main_logout))
        waitText(str(R.string.login_submit))
        untilServer { sessions.isEmpty() }
        // Logout also drops the token stored on the device.
        assertNull(container.tokens.token())
    }

    @Test
    fun themeAndLanguageArePersistedAndApplied() {
        launchSignedIn()
        openSettings()
        assertEquals(WarmVinylScheme.primary, colorOf(str(R.string.main_refresh)))
        clickText(str(R.string.theme_midnight_emerald))
        until { colorOf(str(R.string.main_refresh)) == MidnightEmeraldScheme.primary }
        // A new AppPrefs instance reads the choice back from storage.
        assertEquals("midnight_emerald", AppPrefs(app).themeId.value)

        // Choosing a language changes the default locale of the JVM, which would carry over into
        // later tests, so it is restored in finally.
        val before = Locale.getDefault()
        try {
            tap("Deutsch")
            until { AppPrefs(app).languageCode == "de" }
            assertEquals("de", Locale.getDefault().language)
        } finally {
            Locale.setDefault(before)
        }

        clickText(str(R.string.server_title))
        waitText(str(R.string.server_hint))
    }
}
