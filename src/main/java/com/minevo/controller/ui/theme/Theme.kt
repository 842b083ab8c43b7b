/*
 * Maps an app colour scheme onto a dark Material colour scheme and also publishes the same scheme
 * through a composition local, so screens can read either set of colours. LocalAppColors falls
 * back to WarmVinylScheme when no MinevoTheme encloses the caller. EdgeToEdgeTopBar reads that
 * local for its background, so it matches the theme only inside MinevoTheme.
 */
package com.minevo.controller.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The scheme of the chosen theme; every screen reads its colours here. */
val LocalAppColors = compositionLocalOf { WarmVinylScheme }

/** Provides [scheme] as [LocalAppColors] and as the Material colours. */
@Composable
fun MinevoTheme(scheme: AppColorScheme, content: @Composable () -> Unit) {
    // onPrimary takes the scheme's background colour, so content on primary surfaces is drawn in
    // the background colour. Material roles not listed here keep darkColorScheme's defaults.
    val colors = darkColorScheme(
        primary = scheme.primary,
        onPrimary = scheme.background,
        primaryContainer = scheme.primaryContainer,
        secondary = scheme.secondary,
        secondaryContainer = scheme.secondaryContainer,
        tertiary = scheme.tertiary,
        background = scheme.background,
        onBackground = scheme.onBackground,
        surface = scheme.surface,
        onSurface = scheme.onSurface,
        surfaceVariant = scheme.surfaceVariant,
        onSurfaceVariant = scheme.onSurfaceVariant,
        outline = scheme.outline,
    )
    // The local is provided inside MaterialTheme, so content sees both the Material colours and
    // the app scheme.
    MaterialTheme(colorScheme = colors) {
        CompositionLocalProvider(LocalAppColors provides scheme, content = content)
    }
}

/** A top bar drawn under the status bar, holding [title] (a title, a back button or a field). */
@Composable
fun EdgeToEdgeTopBar(title: @Composable RowScope.() -> Unit) {
    // statusBarsPadding comes before height, so the 56 dp are laid out below the status bar inset.
    // The total height is the inset plus 56 dp.
    Row(
        Modifier
            .fillMaxWidth()
            .background(LocalAppColors.current.background)
            .statusBarsPadding()
            .height(56.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = title,
    )
}
