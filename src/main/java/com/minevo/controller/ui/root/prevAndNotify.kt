package com.minevo.controller.ui.root

import com.minevo.controller.ui.PlayerCommands

private suspend fun prevAndNotify(commands: PlayerCommands, onCommand: () -> Unit) {
  commands.prev()
  // Runs only after prev returns; an exception from prev skips it.
  onCommand()
}
