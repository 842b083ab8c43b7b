/*
 * Renders the folder detail screen for a back-stack entry, taking the folder id from the "id"
 * argument and supplying back and route-navigation callbacks bound to the navigation controller.
 */
package com.minevo.controller.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.minevo.controller.ui.library.FolderDetailScreen

internal class FolderDetailDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // If the arguments or the "id" key are missing, the folder id is an empty string instead
        // of the call failing.
        val folderId = entry.arguments?.getString("id") ?: ""
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onNavigate = remember(navController) { { route: String -> navController.navigate(route) } }
        FolderDetailScreen(folderId = folderId, onBack = onBack, onNavigate = onNavigate)
    }
}
