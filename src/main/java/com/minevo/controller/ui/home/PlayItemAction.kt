/*
 * Queue-row click callback: invoke returns at once, leaving a coroutine in scope to play the item
 * by id.
 */
package com.minevo.controller.ui.home

import com.minevo.controller.data.dto.QueueItemDto
import com.minevo.controller.ui.RootViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayItemAction(
    private val scope: CoroutineScope,
    private val vm: RootViewModel,
    private val item: QueueItemDto,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            vm.commands.playItem(item.id)
            // Sequential in the coroutine, so sync follows playItem.
            vm.syncAfterCommand()
        }
    }
}
