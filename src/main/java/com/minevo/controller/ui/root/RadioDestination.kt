/*
 * Shows the radio screen for the active zone id, read from the shared root UI state.
 */
package com.minevo.controller.ui.root

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.minevo.controller.ui.RootUiState
import com.minevo.controller.ui.radio.RadioScreen

internal class RadioDestination(
    private val state: State<RootUiState>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading state.value during composition makes this recompose whenever the root state
        // changes.
        RadioScreen(zone = state.value.activeZoneId)
    }
}
