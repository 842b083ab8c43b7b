package com.minevo.controller.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.minevo.controller.app.AppContainer
import com.minevo.controller.ui.root.RootScaffold
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val ROUTE_SERVER = "server"

private const val ROUTE_LOGIN = "login"

private const val ROUTE_MAIN = "main"

@Composable
fun AppRoot(container: AppContainer) {
    val nav = rememberNavController()
    // The server address is checked before the token, so a missing address always opens server
    // setup, even when a token exists.
    val start =
        when {
            container.settings.baseUrl == null -> ROUTE_SERVER
            container.tokens.token() == null -> ROUTE_LOGIN
            else -> ROUTE_MAIN
        }
    // Keyed on Unit, this runs only once; the server-screen path starts events itself.
    LaunchedEffect(Unit) {
        if (start == ROUTE_MAIN) container.events.start()
    }
    // On an unauthorized response, log out and send the user back to login.
    LaunchedEffect(Unit) {
        container.client.unauthorized.collect {
            container.onLoggedOut()
            // popUpTo(0) clears the whole back stack, so Back cannot return to a screen that needs
            // a session. The code is emitted on the request's IO thread; navigation needs main.
            withContext(Dispatchers.Main) { nav.navigate(ROUTE_LOGIN) { popUpTo(0) } }
        }
    }
    NavHost(navController = nav, startDestination = start) {
        composable(ROUTE_SERVER) {
            ServerScreen {
                // If a token is already stored, login is skipped.
                if (container.tokens.token() != null) {
                    container.events.start()
                    nav.navigate(ROUTE_MAIN) { popUpTo(0) }
                } else {
                    nav.navigate(ROUTE_LOGIN)
                }
            }
        }
        composable(ROUTE_LOGIN) {
            LoginScreen(onLoggedIn = {
                nav.navigate(ROUTE_MAIN) { popUpTo(0) }
            }, onChangeServer = {
                nav.navigate(ROUTE_SERVER) { popUpTo(0) }
            })
        }
        composable(ROUTE_MAIN) {
            RootScaffold(onLoggedOut = {
                nav.navigate(ROUTE_LOGIN) { popUpTo(0) }
            }, onChangeServer = {
                nav.navigate(ROUTE_SERVER) { popUpTo(0) }
            })
        }
    }
}
