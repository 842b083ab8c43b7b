package com.minevo.controller.ui.theme

import androidx.compose.ui.graphics.Color

/** Color scheme holding all theme-dependent color tokens. nameResId is a string resource id. */
data class AppColorScheme(
    val id: String,
    val nameResId: Int,
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val primary: Color,
    val primaryContainer: Color,
    val secondary: Color,
    val secondaryContainer: Color,
    val tertiary: Color,
    val onBackground: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val outline: Color,
    val emptyIcon: Color,
    val slate500: Color
)
