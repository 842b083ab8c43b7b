/*
 * Shared Compose pieces used across screens: artwork, list rows, home tiles, empty states, a
 * wordmark, a search field and section headings. Colors come from LocalAppColors, so they follow
 * whatever scheme the theme supplies. ListRow builds on AlbumArt and is the base for the row
 * helpers in the library and favorites screens. coverOf turns a server cover into an address
 * through the container read from LocalContainer.
 */
package com.minevo.controller.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.minevo.controller.R
import com.minevo.controller.data.dto.CoverDto
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.theme.LocalAppColors

/** Cover image in a rounded square; [placeholder] shows when there is no URL. */
@Composable
fun AlbumArt(url: String?, size: Dp, radius: Dp = 8.dp, placeholder: ImageVector = Icons.Rounded.MusicNote) {
    val c = LocalAppColors.current
    // clip comes before background, so both the fill and a loaded image get the rounded corners.
    Box(
        Modifier.size(size).clip(RoundedCornerShape(radius)).background(c.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (url != null) {
            // Crop fills the square and cuts off the overflow instead of letterboxing. A load that
            // fails leaves only the surfaceVariant fill, not the placeholder icon.
            AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // The icon is half the box: a 44 dp row image gets a 22 dp icon.
            Icon(placeholder, null, Modifier.size(size / 2), tint = c.emptyIcon)
        }
    }
}

/** The address of [cover] on the configured server, or null. */
@Composable
fun coverOf(cover: CoverDto?): String? = cover?.let { LocalContainer.current.coverUrl(it.url) }

/** A list row: artwork, a title and a subtitle, then the row's own [trailing] content. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ListRow(
    title: String,
    subtitle: String,
    cover: String?,
    onClick: () -> Unit,
    placeholder: ImageVector = Icons.Rounded.MusicNote,
    onLongClick: (() -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    val c = LocalAppColors.current
    // combinedClickable with a null onLongClick handles taps only. The padding comes after it, so
    // the whole padded row is the touch target.
    Row(
        Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AlbumArt(cover, 44.dp, placeholder = placeholder)
        // weight(1f) gives the text column all the width left after the art and the trailing
        // content, so long titles ellipsize instead of pushing trailing buttons out of the row.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = c.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            // An empty subtitle drops the second line, leaving a single-line row.
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = c.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
            }
        }
        // trailing runs in the row's RowScope after the text column, so callers can add icon
        // buttons or a duration text.
        trailing()
    }
}

/** Home shortcut tile: an icon over its label. */
@Composable
fun CategoryCard(title: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val c = LocalAppColors.current
    // clip precedes background and clickable, so the press ripple stays inside the rounded
    // corners.
    Column(
        modifier.clip(RoundedCornerShape(12.dp)).background(c.surface).clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = c.primary)
        // One line with the default clip overflow: a long label is cut at the tile edge without an
        // ellipsis.
        Text(title, color = c.onSurface, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}

/** Centred empty-state message with an optional hint. */
@Composable
fun EmptyBox(text: String, hint: String? = null, icon: ImageVector = Icons.Rounded.Inbox) {
    val c = LocalAppColors.current
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Icon(icon, null, Modifier.size(40.dp), tint = c.emptyIcon)
        Text(text, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        // A null hint leaves the line out. When present, it uses a dimmer color and smaller type
        // than the main text.
        hint?.let { Text(it, color = c.slate500, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center) }
    }
}

/** The app name drawn in the theme's primary-to-secondary gradient. */
@Composable
fun GradientWordmark() {
    val c = LocalAppColors.current
    Text(
        stringResource(R.string.app_name),
        style = TextStyle(
            brush = Brush.horizontalGradient(listOf(c.primary, c.secondary)),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        ),
    )
}

/** Single-line search input with a leading magnifier. */
@Composable
fun SearchField(value: String, onValueChange: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    // The field holds no text of its own. The caller must store what onValueChange receives and
    // pass it back as value, or typing shows nothing.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Rounded.Search, null) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
    )
}

/** Section heading with optional actions at its end. */
@Composable
fun SectionHead(title: String, actions: @Composable RowScope.() -> Unit = {}) {
    val c = LocalAppColors.current
    // The weighted title takes all the free width, which pushes actions to the far end of the row.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            Modifier.weight(1f),
            color = c.onBackground,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        actions()
    }
}
