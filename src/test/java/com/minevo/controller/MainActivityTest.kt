/*
 * Covers the path from a fresh start through the server screen to sign-in. The tests type an
 * address, pick a server found through the shadowed discovery, refuse an address with a space, and
 * show the error for a bad password. Each test launches MainActivity without the usual signed-in
 * setup and checks container.settings and the tokens directly.
 */
package com.minevo.controller

import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.minevo.controller.stub.ShadowNsdManager

/** The start, the server screen and sign-in, through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
class MainActivityTest : AppTest() {

    @Test
    fun freshInstallShowsServerScreen() {
        launch()
        waitText(str(R.string.server_title))
    }

    @Test
    fun connectByAddressThenSetupAndLogin() {
        launch()
        // The address is typed without its scheme, yet the stored base URL later equals url, so
        // the app adds the scheme back.
        waitText(str(R.string.server_hint)).performTextInput(url.removePrefix("http://"))
        clickText(str(R.string.server_connect))
        waitText(str(R.string.server_found))
        assertEquals(url, container.settings.baseUrl)
        clickText(str(R.string.server_continue))
        waitText(str(R.string.login_username)).performTextInput("admin")
        waitText(str(R.string.login_password)).performTextInput("secret")
        clickText(str(R.string.login_submit))
        // No user yet: the server asks for setup and the form switches to it.
        clickText(str(R.string.setup_submit))
        waitText(str(R.string.home_queue))
        // Exactly one user exists afterwards, the one that setup created.
        assertEquals(1, state.users.size)
    }

    @Test
    fun pickDiscoveredServerShowsSystemInfoAndContinuesToMain() {
        signIn()
        // A token is stored but the base URL is cleared, so the server screen opens, and
        // continuing goes straight to home.
        container.settings.baseUrl = null
        launch()
        clickText(ShadowNsdManager.SERVICE_NAME)
        // The found server shows the name and version from the stub's system info.
        waitText("${state.system.name} ${state.system.version}")
        assertEquals(url, container.settings.baseUrl)
        clickText(str(R.string.server_continue))
        waitText(str(R.string.home_queue))
    }

    @Test
    fun invalidAddressIsRefused() {
        launch()
        waitText(str(R.string.server_hint)).performTextInput("my server")
        clickText(str(R.string.server_connect))
        waitText(str(R.string.error_invalid_address))
        assertNull(container.settings.baseUrl)
    }

    @Test
    fun wrongPasswordShowsTheError() {
        synchronized(state) { state.addUser("admin", "secret") }
        container.settings.baseUrl = url
        launch()
        waitText(str(R.string.login_username)).performTextInput("admin")
        waitText(str(R.string.login_password)).performTextInput("nope")
        clickText(str(R.string.login_submit))
        // The error is matched as a substring, since the shown text contains the server's error
        // code among other words.
        waitText("auth.invalid_credentials", substring = true)
        assertNull(container.tokens.token())
    }
}
