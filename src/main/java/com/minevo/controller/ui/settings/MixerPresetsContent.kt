/*
 * Renders the mixer's preset list from MixerState, where each row can apply a preset or delete it
 * in two steps, followed by a name field and a save button. Data comes in read-only through state,
 * and every action is sent to MixerViewModel methods. The only local state is confirming, which
 * holds the id of the one preset awaiting erase confirmation, or null. Every button is disabled
 * while state.value.busy is true.
 */
package com.minevo.controller.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.minevo.controller.R
import com.minevo.controller.data.dto.ZoneDspDto
import com.minevo.controller.ui.theme.AppColorScheme

// Presets section of the mixer screen: saved presets, the name field and the save button.
internal class MixerPresetsContent(
	private val  scheme: AppColorScheme,
	private val  model: MixerViewModel,
	private val  dsp: ZoneDspDto?,
	private val  state: State<MixerState>,
	private val  confirming: MutableState<String?>) {

	/**
	 * Reads state.value and confirming.value during composition, so a change to either recomposes
	 * this content.
	 */
	@Composable
	operator fun invoke() {
		Text(
			text = stringResource(id = R.string.mixer_presets_hint),
			color = scheme.onSurfaceVariant,
			style = MaterialTheme.typography.labelSmall)
		// A divider is drawn above each row, including the first, so it also separates the hint
		// from the list.
		for (preset in state.value.presets) {
			HorizontalDivider(
				color = scheme.outline,
				thickness = 1.dp)
			Row(
				horizontalArrangement = Arrangement.spacedBy(8.dp),
				verticalAlignment = Alignment.CenterVertically,
				modifier = Modifier)
				{
					Column(modifier = Modifier.weight(1.0F)) {
						Text(
							text = preset.name,
							color = scheme.onSurface,
							maxLines = 1,
							style = MaterialTheme.typography.bodyMedium)
						// Rows are matched by id, so every preset sharing the confirming id shows
						// the confirmation text.
						if (confirming.value == preset.id) {
							Text(
								text = stringResource(id = R.string.mixer_erase_confirm),
								color = MaterialTheme.colorScheme.error,
								style = MaterialTheme.typography.labelSmall)
						}
					}
					if (confirming.value == preset.id) {
						// Clears confirming before calling removePreset, so the row leaves confirm
						// mode even if the preset stays listed.
						MediaButton(
							text = stringResource(id = R.string.mixer_erase),
							enabled = !state.value.busy,
							onClick = {
								confirming.value = null
								model.removePreset(preset.id)
							})
						// Cancel only clears confirming and leaves the preset untouched.
						MediaButton(
							text = stringResource(id = R.string.media_cancel),
							enabled = !state.value.busy,
							onClick = {
								confirming.value = null
							})
					} else {
						// Apply is the only row action that also needs a non-null dsp.
						MediaButton(
							text = stringResource(id = R.string.mixer_apply),
							enabled = !state.value.busy &&
								dsp != null,
							onClick = {
								model.applyPreset(preset.id)
							})
						// The icon only arms confirmation and overwrites any other row's pending
						// id, so one tap never deletes.
						IconButton(
							enabled = !state.value.busy,
							onClick = {
								confirming.value = preset.id
							})
						{
							Icon(
								imageVector = Icons.Outlined.Delete,
								contentDescription = stringResource(id = R.string.mixer_erase),
								tint = scheme.onSurfaceVariant)
						}
					}
				}
		}
		// Shown below the hint when the loop drew no rows.
		if (state.value.presets.isEmpty()) {
			Text(
				text = stringResource(id = R.string.mixer_empty),
				color = scheme.onSurfaceVariant,
				style = MaterialTheme.typography.bodySmall)
		}
		// onSubmit calls savePreset directly, without the enabled checks applied to the save
		// button below.
		PathField(
			value = state.value.draftName,
			label = stringResource(id = R.string.mixer_name_placeholder),
			onValueChange = model::setDraftName,
			onSubmit = model::savePreset)
		// True when there is no dsp or its chain is empty.
		val empty = dsp?.chain.isNullOrEmpty()
		// For example, a draft name of "  " is blank, so the button stays disabled even with a
		// non-empty chain.
		MediaButton(
			text = stringResource(id = R.string.mixer_save),
			enabled = !state.value.busy && !empty &&
				state.value.draftName.isNotBlank(),
			onClick = model::savePreset,
			modifier = Modifier.fillMaxWidth())
		// Explains why save is disabled when there is no chain to store.
		if (empty) {
			Text(
				text = stringResource(id = R.string.mixer_chain_is_empty),
				color = scheme.onSurfaceVariant,
				style = MaterialTheme.typography.labelSmall)
		}
	}
}
