/*
 * Pairs a route string with a label resource id and selected/unselected icons.
 */
package com.minevo.controller.ui.root

import androidx.compose.ui.graphics.vector.ImageVector

internal data class BottomDest(
    val route: String,
    val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
