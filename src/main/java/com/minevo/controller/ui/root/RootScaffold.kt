/*
 * Builds the app's root screen: a bottom bar that stacks a mini player, a divider and a row of
 * five tab buttons, a NavHost for the tab and detail routes, a now-playing panel that slides over
 * everything, and a power-off confirmation dialog. All of these read one RootViewModel state and
 * send playback commands through the same vm.commands, calling syncAfterCommand afterwards. Three
 * local flags tie the pieces together: nowPlaying is set by the mini player and cleared by the
 * panel, showPowerOffState is passed to the home destination so that screen can open the dialog,
 * and powerError holds the last power-off failure. Two effects started once listen for logout
 * events and for routes sent by screens that have no navigator.
 */
package com.minevo.controller.ui.root

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.minevo.controller.R
import com.minevo.controller.ui.RootViewModel
import com.minevo.controller.ui.appViewModel
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.favorites.FavoritesListScreen
import com.minevo.controller.ui.settings.AudioScreen
import com.minevo.controller.ui.settings.MediaLibraryScreen
import com.minevo.controller.ui.settings.MixerScreen
import com.minevo.controller.ui.settings.SettingsScreen
import com.minevo.controller.ui.settings.ZoneQualityScreen
import com.minevo.controller.ui.theme.LocalAppColors
import kotlinx.coroutines.launch

/**
 * Main Scaffold with bottom navigation, NowPlaying panel, and modals.
 */

/** Bottom-nav destinations. */
private val Destinations = listOf(
    BottomDest("home", R.string.nav_home, Icons.Filled.Home, Icons.Outlined.Home),
    BottomDest("library", R.string.nav_library, Icons.Filled.LibraryMusic, Icons.Outlined.LibraryMusic),
    BottomDest("radio", R.string.nav_radio, Icons.Filled.Radio, Icons.Outlined.Radio),
    BottomDest("favorites", R.string.nav_favorites, Icons.Filled.Favorite, Icons.Outlined.FavoriteBorder),
    BottomDest("settings", R.string.nav_settings, Icons.Filled.Settings, Icons.Outlined.Settings),
)

/**
 * onLoggedOut runs when the view model's loggedOut flow emits. onChangeServer is only handed on to
 * SettingsScreen.
 */
@Composable
fun RootScaffold(onLoggedOut: () -> Unit, onChangeServer: () -> Unit) {
    val container = LocalContainer.current
    // The view model is built from the current LocalContainer by the factory lambda; the same
    // container also supplies navBus below.
    val vm: RootViewModel = appViewModel { RootViewModel(container) }
    // The State object is kept so it can be passed to RadioDestination as is, while state
    // delegates to the same value for reads in this function.
    val rootState = vm.state.collectAsState()
    val state by rootState

    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val backEntry by navController.currentBackStackEntryAsState()
    // This is the route pattern, not the filled-in path: on an album screen it is "album/{id}". It
    // is null before the first entry exists, and in both cases no tab is highlighted.
    val route = backEntry?.destination?.route

    val colors = LocalAppColors.current
    // The dialog flag is held as a MutableState, not only delegated, so HomeDestination gets the
    // object itself and can set it to true.
    val showPowerOffState = remember { mutableStateOf(false) }
    var showPowerOff by showPowerOffState
    // Keyed on the dialog being shown, so an earlier failure's message is gone when it opens again.
    var powerError by remember(showPowerOff) { mutableStateOf<String?>(null) }
    // Visibility of the now-playing overlay. It uses plain remember, so it is not restored after
    // the composition is recreated.
    var nowPlaying by remember { mutableStateOf(false) }

    // Keyed on Unit, each collector starts once when RootScaffold enters the composition and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) { vm.loggedOut.collect(LoggedOutCollector(onLoggedOut)) }
    // Routes asked for through the nav bus by screens that hold no navigator.
    LaunchedEffect(Unit) { container.navBus.routes.collect { navController.navigate(it) } }

    // The Box lets the overlay below sit on top of the whole Scaffold, bottom bar included,
    // through its zIndex of 2.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Scaffold(
            bottomBar = {
                Column {
                    // Opening the mini player only flips nowPlaying. Commands go straight to
                    // vm.commands, then syncAfterCommand is called.
                    MiniPlayerBar(
                        state = state,
                        commands = vm.commands,
                        onCommand = { vm.syncAfterCommand() },
                        onOpen = { nowPlaying = true },
                    )
                    // Divider line above the nav bar
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(colors.outline)
                    )
                    // Bottom nav row, 48dp high
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(colors.background)
                            .navigationBarsPadding()
                            .height(48.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A tab is selected only when the route equals it exactly, so
                        // "settings/media" leaves the settings tab unhighlighted.
                        Destinations.forEach { dest ->
                            val selected = route == dest.route
                            CustomNavItem(
                                labelRes = dest.labelRes,
                                selected = selected,
                                icon = if (selected) dest.selectedIcon else dest.unselectedIcon,
                                onClick = {
                                    navController.navigate(dest.route) {
                                        // Pops back to the start destination and saves the popped
                                        // stack, so tabs do not pile up. Example: at library then
                                        // album/{id}, tapping radio saves that stack, and tapping
                                        // library again restores album/{id}. launchSingleTop keeps
                                        // a tap on the current tab from pushing a second copy.
                                        popUpTo(navController.graph.startDestinationId) { saveState = true }
                                        launchSingleTop = true; restoreState = true
                                    }
                                },
                            )
                        }
                    }
                }
            },
            containerColor = Color.Transparent,
        ) { inner ->
            NavHost(
                navController = navController,
                startDestination = "home",
                modifier = Modifier.padding(inner),
            ) {
                // Each *Destination call returns something that is invoked right away with this
                // composable's receiver scope and its back stack entry.
                composable("home") { HomeDestination(vm, navController, showPowerOffState)(this, it) }
                composable("library") { LibraryDestination(navController)(this, it) }
                composable("radio") { RadioDestination(rootState)(this, it) }
                composable("favorites") { FavoritesDestination(navController)(this, it) }
                // SettingsScreen navigates by route string through this lambda. The four
                // "settings/..." routes below are the sub-screens registered for it.
                composable("settings") { SettingsScreen(vm, { navController.navigate(it) }, onChangeServer) }
                // Settings sub-screens return by popping themselves, so they go back to whatever
                // screen pushed them.
                composable("settings/media") { MediaLibraryScreen(onBack = { navController.popBackStack() }) }
                composable("settings/mixer") { MixerScreen(onBack = { navController.popBackStack() }) }
                composable("settings/quality") { ZoneQualityScreen(onBack = { navController.popBackStack() }) }
                composable("settings/audio") { AudioScreen(onBack = { navController.popBackStack() }) }
                composable("album/{id}") { AlbumDetailDestination(navController)(this, it) }
                composable("artist/{id}") { ArtistDetailDestination(navController)(this, it) }
                composable("folder/{id}") { FolderDetailDestination(navController)(this, it) }
                // If the kind argument is missing, an empty string is passed rather than null.
                composable("favorites/{kind}") { FavoritesListScreen(it.arguments?.getString("kind").orEmpty()) }
            }
        }

        // NowPlaying overlay, slides up from the bottom
        AnimatedVisibility(
            visible = nowPlaying,
            modifier = Modifier.fillMaxSize().zIndex(2f),
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it }),
        ) {
            // Shares the same commands and sync call as the mini player. Volume goes directly to
            // setVolume. Closing slides the panel down by its full height, because the offset
            // lambda returns the height unchanged.
            NowPlayingPanel(
                state = state,
                commands = vm.commands,
                onCommand = { vm.syncAfterCommand() },
                onVolume = vm::setVolume,
                onClose = { nowPlaying = false },
            )
        }
    }

    // Power-off confirm modal
    if (showPowerOff) {
        // Looks up the active zone by id. If activeZoneId matches no zone, the name shown is
        // empty.
        val zoneName = state.zones.firstOrNull { it.id == state.activeZoneId }?.name.orEmpty()
        AlertDialog(
            onDismissRequest = { showPowerOff = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // powerOff reports failure by returning a Throwable, which is thrown here
                        // so that it reaches onFailure just like an exception thrown by the call
                        // itself. On success the dialog closes. On failure it stays open and shows
                        // the message; a failure with no message sets powerError to null, so no
                        // error text appears.
                        runCatching { vm.powerOff()?.let { throw it } }
                            .onSuccess { showPowerOff = false }
                            .onFailure { powerError = it.message }
                    }
                }) { Text(stringResource(R.string.power_off), color = colors.primary) }
            },
            dismissButton = { TextButton(onClick = { showPowerOff = false }) { Text(stringResource(R.string.media_cancel), color = colors.onSurfaceVariant) } },
            title = { Text(stringResource(R.string.power_title)) },
            text = {
                Column {
                    // The power_text string is formatted with the zone name found above.
                    Text(stringResource(R.string.power_text, zoneName), color = colors.onSurfaceVariant)
                    powerError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
            },
            containerColor = colors.surface,
        )
    }
}

/**
 * Bottom nav item:
 * - Underline bar above the active item
 * - Icon tinted primary when active, slate when inactive
 */
@Composable
private fun CustomNavItem(
    labelRes: Int,
    selected: Boolean,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    // Draws one tab in the bottom nav row: a selection marker on top, then the icon.
    val colors = LocalAppColors.current
    // The tint animates between primary and slate500 whenever selected changes, instead of
    // switching at once.
    val tint by animateColorAsState(
        targetValue = if (selected) colors.primary else colors.slate500,
        label = "navTint",
    )
    // clickable comes before padding, so the padded area also responds to taps.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Underline bar above the active item
        if (selected) {
            Box(
                Modifier
                    .size(width = 20.dp, height = 3.dp)
                    .clip(RoundedCornerShape(1.5.dp))
                    .background(colors.primary)
            )
        } else {
            // This 3dp spacer matches the bar's height, so the icon stays in the same place
            // whether or not the tab is selected.
            Spacer(Modifier.height(3.dp))
        }
        // The 24dp icon is centred in a 40dp box. Its contentDescription comes from the label
        // resource, because the tab shows no text.
        Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = icon,
                contentDescription = stringResource(labelRes),
                modifier = Modifier.size(24.dp),
                tint = tint,
            )
        }
    }
}
