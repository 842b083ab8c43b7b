package com.minevo.controller.ui.root

import com.minevo.controller.ui.PlayerCommands

private suspend fun nextAndNotify(commands: PlayerCommands, onCommand: () -> Unit) {
  commands.next()
  // Runs only after next returns; an exception from next skips it.
  onCommand()
}
