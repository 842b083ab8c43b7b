package com.minevo.controller.ui.radio

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MusicOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.minevo.controller.R
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.ui.components.EmptyBox
import com.minevo.controller.ui.theme.AppColorScheme

// Contenido del `item { … }` de RadioScreen: aviso de lista parcial, indicador de
// carga o caja vacía, y botón "cargar más" cuando quedan estaciones por traer.
@Composable
internal fun LazyItemScope.RadioScreenItemContent(
    scheme: AppColorScheme,
    model: RadioViewModel,
    partialState: State<Boolean>,
    loadingState: State<Boolean>,
    stationsState: State<List<RadioStationDto>>,
    canLoadMoreState: State<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The partial notice sits outside the loading and empty branches, so it stays on top in
        // every case.
        if (partialState.value) {
            Text(
                text = stringResource(R.string.radio_pool_partial),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Mientras hay una carga en curso se muestra el indicador en lugar de la caja vacía.
        if (loadingState.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = scheme.primary,
                )
            }
        } else if (stationsState.value.isEmpty()) {
            // Reached only when no load is running; a list that is both empty and partial gets its
            // own message.
            EmptyBox(
                text = stringResource(
                    if (partialState.value) R.string.radio_empty_partial else R.string.radio_empty,
                ),
                icon = Icons.Rounded.MusicOff,
            )
        }
        // Hidden while loading, so this button can't start a second loadMore during a load in
        // progress; it can still show under the empty box.
        if (canLoadMoreState.value && !loadingState.value) {
            // remember keyed on model keeps one onClick lambda across recompositions and builds a
            // new one only when the model instance changes.
            TextButton(
                onClick = remember(model) { { model.loadMore() } },
            ) {
                Text(
                    text = stringResource(R.string.radio_load_more),
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
