package com.minevo.controller.ui.radio

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MusicOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minevo.controller.R
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.ui.components.EmptyBox
import com.minevo.controller.ui.theme.AppColorScheme

/**
 * Cabeçalho da lista com os filtros de país, bitrate e tag.
 */
@Composable
internal fun RadioScreenHeaderItem(
    vm: RadioViewModel,
    country: String?,
    countries: List<String>,
    bitrateStep: Int,
    selectedTag: String?,
    tags: List<String>,
    scheme: AppColorScheme,
) {
    // A null country shows the "any" label, and picking the "any" option's blank key stores null
    // again, so both mean no country filter.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Filtro por país; vazio = qualquer país
        DropdownFilter(
            value = country ?: stringResource(R.string.radio_country_any),
            options = listOf("" to stringResource(R.string.radio_country_any)) + countries.map { it to it },
            onSelect = { picked ->
                vm.country.value = picked.takeIf { it.isNotBlank() }
                vm.reload()
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Filtro bitrate — slider em passos sobre os presets BITRATES.
        // bitrateStep=0 = qualquer; último passo = hi-res; demais passos
        // mostram o valor de BITRATES[bitrateStep].
        val maxStep = (RadioViewModel.BITRATES.size - 1).toFloat()
        // Both range checks run before indexing, so BITRATES is read only at indices 1 through
        // size - 2. An out-of-range bitrateStep from the view model shows a label instead of
        // throwing.
        val bitrateLabel = when {
            bitrateStep <= 0 ->
                stringResource(R.string.radio_bitrate_any)
            bitrateStep >= RadioViewModel.BITRATES.size - 1 ->
                stringResource(R.string.radio_bitrate_hires)
            else -> stringResource(R.string.radio_bitrate_at, RadioViewModel.BITRATES[bitrateStep])
        }
        // The slider takes weight(1f), so the one-line label keeps its width and the slider fills
        // the rest of the row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "${stringResource(R.string.radio_bitrate_label)}: $bitrateLabel",
                style = MaterialTheme.typography.labelSmall,
                color = scheme.onSurfaceVariant,
                maxLines = 1,
            )
            // Slider counts only the stops between its ends in steps, so size - 2 gives one stop
            // per BITRATES index. With eight presets, the range is 0..7 with six inner stops. Each
            // value is truncated by toInt, and the search reloads only when the drag ends, not on
            // every move.
            Slider(
                value = bitrateStep.toFloat(),
                onValueChange = { vm.bitrateStep.value = it.toInt() },
                onValueChangeFinished = { vm.reload() },
                valueRange = 0f..maxStep,
                steps = RadioViewModel.BITRATES.size - 2,
                colors = SliderDefaults.colors(
                    thumbColor = scheme.primary,
                    activeTrackColor = scheme.primary,
                ),
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp),
            )
        }
        // Filtro por tag — chips com scroll horizontal. "Todas" limpa a tag;
        // clicar numa tag já selecionada a desmarca. Cada mudança recarrega
        // a busca.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
        ) {
            // "All" shows as selected only while the tag is null.
            FilterChip(
                selected = selectedTag == null,
                onClick = {
                    vm.tag.value = null
                    vm.reload()
                },
                label = { Text(stringResource(R.string.radio_tags_all), fontSize = 11.sp) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = scheme.primaryContainer,
                ),
            )
            // Tapping the selected tag again sets it to null, the same state as tapping "All".
            tags.forEach { t ->
                FilterChip(
                    selected = t == selectedTag,
                    onClick = {
                        vm.tag.value = if (t == selectedTag) null else t
                        vm.reload()
                    },
                    label = { Text(t.replaceFirstChar { it.uppercase() }, fontSize = 11.sp) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = scheme.primaryContainer,
                    ),
                )
            }
        }
    }
}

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
                    text = stringResource(R.string.radio_show_more),
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
