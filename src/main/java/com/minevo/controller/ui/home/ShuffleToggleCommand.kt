/*
 * Flips shuffle relative to the queue snapshot captured at construction, then syncs.
 */
package com.minevo.controller.ui.home

import com.minevo.controller.data.dto.QueueResponseDto
import com.minevo.controller.ui.RootViewModel

class ShuffleToggleCommand(
    private val vm: RootViewModel,
    private val queue: QueueResponseDto,
) {
    suspend operator fun invoke() {
        // E.g. snapshot false sends true.
        vm.commands.setShuffle(!queue.state.shuffle)
        vm.syncAfterCommand()
    }
}
