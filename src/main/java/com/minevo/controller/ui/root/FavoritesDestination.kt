/*
 * Shows the favorites screen and gives it a callback that forwards any route string to the
 * navigation controller; the back-stack entry and animation scope go unused.
 */
package com.minevo.controller.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.minevo.controller.ui.favorites.FavoritesScreen

internal class FavoritesDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // remember keeps one lambda per controller, so the screen gets a stable callback across
        // recompositions.
        val navigate: (String) -> Unit = remember(navController) {
            { route: String -> navController.navigate(route) }
        }
        FavoritesScreen(navigate = navigate)
    }
}
