/*
 * Renders the album detail screen for a navigation back-stack entry, taking the album id from the
 * entry's "id" argument and giving the screen a back action that pops the navigation stack.
 */
package com.minevo.controller.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.minevo.controller.ui.library.AlbumDetailScreen

internal class AlbumDetailDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // If there is no argument bundle or no "id" key, the id is an empty string rather than
        // null.
        val albumId = entry.arguments?.getString("id") ?: ""
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        AlbumDetailScreen(id = albumId, onBack = onBack)
    }
}
