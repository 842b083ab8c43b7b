package com.minevo.controller.ui.radio

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minevo.controller.R
import com.minevo.controller.ui.theme.AppColorScheme

/**
 * Cabeçalho da lista com os filtros de país, bitrate e tag.
 */
@Composable
private fun RadioScreenHeaderItem(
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
            value = country ?: androidx.compose.ui.res.stringResource(R.string.radio_country_any),
            options = listOf("" to androidx.compose.ui.res.stringResource(R.string.radio_country_any)) + countries.map { it to it },
            onPicked = { picked ->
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
                androidx.compose.ui.res.stringResource(R.string.radio_bitrate_any)
            bitrateStep >= RadioViewModel.BITRATES.size - 1 ->
                androidx.compose.ui.res.stringResource(R.string.radio_bitrate_hires)
            else -> androidx.compose.ui.res.stringResource(R.string.radio_bitrate_at, RadioViewModel.BITRATES[bitrateStep])
        }
        // The slider takes weight(1f), so the one-line label keeps its width and the slider fills
        // the rest of the row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "${androidx.compose.ui.res.stringResource(R.string.radio_bitrate_label)}: $bitrateLabel",
                style = MaterialTheme.typography.labelSmall,
                color = scheme.onSurfaceVariant,
                maxLines = 1,
            )
            // Slider counts only the stops between its ends in steps, so size - 2 gives one stop
            // per BITRATES index. With six presets, the range is 0..5 with four inner stops. Each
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
                label = { Text(androidx.compose.ui.res.stringResource(R.string.radio_tag_all), fontSize = 11.sp) },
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
