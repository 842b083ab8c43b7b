/*
 * Renders the media library settings body from a MediaLibraryState snapshot and forwards every
 * user action to MediaLibraryViewModel. The path field's submit and the Add button run the same
 * steps: trim the draft, add it if non-empty, then clear the draft. Browse only sets the
 * caller-owned picking flag. The confirming state holds one path id, so at most one row shows its
 * removal prompt at a time.
 */
package com.minevo.controller.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.minevo.controller.R
import com.minevo.controller.ui.theme.AppColorScheme

@Composable
@Suppress("LongMethod")
internal fun MediaLibraryScreenContent(
    vm: MediaLibraryViewModel,
    state: State<MediaLibraryState>,
    c: AppColorScheme,
    picking: MutableState<Boolean>,
    confirming: MutableState<String?>,
) {
    // Draft input.
    PathField(
        value = state.value.draft,
        onValueChange = remember(vm) { { v: String -> vm.setDraft(v) } },
        label = stringResource(R.string.media_path_placeholder),
        onSubmit =
            remember(state, vm) {
                {
                    // Trimming first means a whitespace-only draft such as "  " adds nothing and
                    // stays in the field unchanged.
                    val p = state.value.draft.trim()
                    if (p.isNotEmpty()) {
                        vm.add(p)
                        vm.setDraft("")
                    }
                }
            },
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        MediaButton(
            text = stringResource(R.string.media_browse),
            enabled = !state.value.busy,
            modifier = Modifier.weight(1f),
            onClick = remember { { picking.value = true } },
        )
        // isNotBlank matches the trim-then-isNotEmpty check in the click handler, so a draft of
        // only spaces keeps the button disabled.
        MediaButton(
            text = stringResource(R.string.media_add),
            enabled = !state.value.busy && state.value.draft.isNotBlank(),
            modifier = Modifier.weight(1f),
            onClick =
                remember(state, vm) {
                    {
                        val p = state.value.draft.trim()
                        if (p.isNotEmpty()) {
                            vm.add(p)
                            vm.setDraft("")
                        }
                    }
                },
        )
    }

    // The loading text shows only while nothing is listed yet, so a reload keeps the existing rows
    // visible.
    if (state.value.loading && state.value.paths.isEmpty()) {
        Text(
            text = stringResource(R.string.media_loading),
            color = c.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    // Callbacks are remembered per path, so the toggle lambda picks up the current enabled flag
    // and sends its inverse, e.g. enabled true sends false.
    state.value.paths.forEach { path ->
        PathRow(
            path = path,
            isConfirming = confirming.value == path.id,
            busy = state.value.busy,
            scanning = state.value.scanning,
            onToggle = remember(vm, path) { { vm.toggle(path.id, !path.enabled) } },
            onScan = remember(vm, path) { { folder: String -> vm.scan(folder, path.id) } },
            onRequestRemove = remember(path) { { confirming.value = path.id } },
            onConfirmRemove =
                remember(vm, path) {
                    {
                        // The prompt is closed before remove is called, so the row stops showing
                        // it as soon as removal is requested.
                        confirming.value = null
                        vm.remove(path.id)
                    }
                },
            onCancelRemove = remember { { confirming.value = null } },
        )
    }

    // This is the reverse of the loading check above, so the empty message shows only once loading
    // has finished with no paths.
    if (!state.value.loading && state.value.paths.isEmpty()) {
        Text(
            text = stringResource(R.string.media_no_paths),
            color = c.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
