/*
 * Hosts the home screen and passes it the root view model, a route-navigation callback and a
 * power-off action. The power-off action only sets a mutable flag that the caller owns, so
 * whatever reads that flag decides what happens when power-off is shown.
 */
package com.minevo.controller.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.minevo.controller.ui.RootViewModel
import com.minevo.controller.ui.home.HomeScreen

internal class HomeDestination(
    private val vm: RootViewModel,
    private val navController: NavHostController,
    private val showPowerOff: MutableState<Boolean>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val navigate: (String) -> Unit = remember(navController) {
            { route: String -> navController.navigate(route) }
        }
        // remember has no keys here, so the first lambda is kept; it writes to the showPowerOff
        // state this instance was built with.
        val onPowerOff: () -> Unit = remember {
            { showPowerOff.value = true }
        }
        HomeScreen(
            vm = vm,
            navigate = navigate,
            onPowerOff = onPowerOff,
        )
    }
}
