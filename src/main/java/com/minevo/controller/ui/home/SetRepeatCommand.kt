/*
 * Sends the caller-chosen repeat mode unchanged, then syncs state once the command returns.
 */
package com.minevo.controller.ui.home

import com.minevo.controller.ui.RootViewModel

class SetRepeatCommand(
    private val vm: RootViewModel,
    private val next: String,
) {
    suspend operator fun invoke() {
        vm.commands.setRepeat(next)
        vm.syncAfterCommand()
    }
}
