/*
 * Suspending command that asks vm.commands to clear the play queue.
 */
package com.minevo.controller.ui.home

import com.minevo.controller.ui.RootViewModel

class ClearQueueCommand(
    private val vm: RootViewModel,
) {
    suspend operator fun invoke() { vm.commands.clearQueue() }
}
