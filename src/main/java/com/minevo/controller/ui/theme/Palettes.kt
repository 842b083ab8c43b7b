package com.minevo.controller.ui.theme

import androidx.compose.ui.graphics.Color
import com.minevo.controller.R

// ── Palette 1: Warm Vinyl (默认) ─────────────────────────
val WarmVinylScheme = AppColorScheme(
    id = "warm_vinyl",
    nameResId = R.string.theme_warm_vinyl,
    background = Color(0xFF0F172A),
    surface = Color(0xFF1E293B),
    surfaceVariant = Color(0xFF334155),
    primary = Color(0xFFFAB739),
    primaryContainer = Color(0x26F59E0B),
    secondary = Color(0xFF8B5CF6),
    secondaryContainer = Color(0x268B5CF6),
    tertiary = Color(0xFFFB923C),
    onBackground = Color(0xFFFCFAFA),
    onSurface = Color(0xFFF1F5F9),
    onSurfaceVariant = Color(0xFF94A3B8),
    outline = Color(0xFF334155),
    emptyIcon = Color(0xFF475569),
    slate500 = Color(0xFF64748B)
)

// ── Palette 2: Midnight Emerald ───────────────────────────
val MidnightEmeraldScheme = AppColorScheme(
    id = "midnight_emerald",
    nameResId = R.string.theme_midnight_emerald,
    background = Color(0xFF0F1F3A),
    surface = Color(0xFF1A2A42),
    surfaceVariant = Color(0xFF243852),
    primary = Color(0xFF10E0A0),
    primaryContainer = Color(0x3310E0A0),
    secondary = Color(0xFF08C8E8),
    secondaryContainer = Color(0x3308C8E8),
    tertiary = Color(0xFF3CE8A8),
    onBackground = Color(0xFFFFFFFF),
    onSurface = Color(0xFFF0FDF8),
    onSurfaceVariant = Color(0xFFA8B8C8),
    outline = Color(0xFF2E4262),
    emptyIcon = Color(0xFF5A6F8A),
    slate500 = Color(0xFF7A8FA8)
)

// ── Palette 3: Cosmic Purple ──────────────────────────────
val CosmicPurpleScheme = AppColorScheme(
    id = "cosmic_purple",
    nameResId = R.string.theme_cosmic_purple,
    background = Color(0xFF1A1533),
    surface = Color(0xFF251F42),
    surfaceVariant = Color(0xFF352D5C),
    primary = Color(0xFFB794F6),
    primaryContainer = Color(0x33B794F6),
    secondary = Color(0xFFF687C3),
    secondaryContainer = Color(0x33F687C3),
    tertiary = Color(0xFFD6BCFA),
    onBackground = Color(0xFFFFFFFF),
    onSurface = Color(0xFFF8F6FF),
    onSurfaceVariant = Color(0xFFB8B3D4),
    outline = Color(0xFF3D3566),
    emptyIcon = Color(0xFF6B63A0),
    slate500 = Color(0xFF8B84B8)
)

// ── Palette 4: Rose Gold ──────────────────────────────────
val RoseGoldScheme = AppColorScheme(
    id = "rose_gold",
    nameResId = R.string.theme_rose_gold,
    background = Color(0xFF1C1118),
    surface = Color(0xFF2A1D24),
    surfaceVariant = Color(0xFF3D2C35),
    primary = Color(0xFFEE6323),
    primaryContainer = Color(0x26F43F5E),
    secondary = Color(0xFFEC4899),
    secondaryContainer = Color(0x26EC4899),
    tertiary = Color(0xFFFB7185),
    onBackground = Color(0xFFFFFFFF),
    onSurface = Color(0xFFFDF2F8),
    onSurfaceVariant = Color(0xFFBEA8B4),
    outline = Color(0xFF3D2C35),
    emptyIcon = Color(0xFF5C4855),
    slate500 = Color(0xFF8C7484)
)

// ── Palette 5: Black Gold ─────────────────────────────────
val BlackGoldScheme = AppColorScheme(
    id = "black_gold",
    nameResId = R.string.theme_black_gold,
    background = Color(0xFF0A0A08),
    surface = Color(0xFF2A2928),
    surfaceVariant = Color(0xFF2C2A27),
    primary = Color(0xFFAD8A33),
    primaryContainer = Color(0x33D4AF37),
    secondary = Color(0xFFAD8A33),
    secondaryContainer = Color(0x33C9A227),
    tertiary = Color(0xFFE8C547),
    onBackground = Color(0xFFF5F0E6),
    onSurface = Color(0xFFEDE8DC),
    onSurfaceVariant = Color(0xFFA89E88),
    outline = Color(0xFF3D3528),
    emptyIcon = Color(0xFF5C5240),
    slate500 = Color(0xFF7A7060)
)

// ── Palette 6: Pure Black ─────────────────────────────────
val PureBlackScheme = AppColorScheme(
    id = "pure_black",
    nameResId = R.string.theme_pure_black,
    background = Color(0xFF000000),
    surface = Color(0xFF0A0A0A),
    surfaceVariant = Color(0xFF141414),
    primary = Color(0xFFFFFFFF),
    primaryContainer = Color(0x33FFFFFF),
    secondary = Color(0xFFE8E8E8),
    secondaryContainer = Color(0x33E8E8E8),
    tertiary = Color(0xFFBDBDBD),
    onBackground = Color(0xFFFFFFFF),
    onSurface = Color(0xFFF5F5F5),
    onSurfaceVariant = Color(0xFF9E9E9E),
    outline = Color(0xFF2A2A2A),
    emptyIcon = Color(0xFF4A4A4A),
    slate500 = Color(0xFF757575)
)

// ── All schemes ───────────────────────────────────────────
val AllColorSchemes = listOf(
    WarmVinylScheme,
    MidnightEmeraldScheme,
    CosmicPurpleScheme,
    RoseGoldScheme,
    BlackGoldScheme,
    PureBlackScheme
)

// ── Helper: get scheme by ID, falling back to Warm Vinyl ──
fun schemeById(id: String): AppColorScheme = AllColorSchemes.firstOrNull { it.id == id } ?: WarmVinylScheme
