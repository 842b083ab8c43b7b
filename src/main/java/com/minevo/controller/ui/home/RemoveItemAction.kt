/*
 * Queue-row callback that launches removal of the item by its id in the given scope and returns
 * without waiting.
 */
package com.minevo.controller.ui.home

import com.minevo.controller.data.dto.QueueItemDto
import com.minevo.controller.ui.RootViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RemoveItemAction(
    private val scope: CoroutineScope,
    private val vm: RootViewModel,
    private val item: QueueItemDto,
) : () -> Unit {
    override fun invoke() {
        scope.launch { vm.commands.removeItem(item.id) }
    }
}
