package com.minevo.controller.ui.root

import com.minevo.controller.ui.PlayerCommands

private suspend fun setRepeatAndNotify(
  commands: PlayerCommands,
  repeat: String,
  onCommand: () -> Unit,
) {
  // repeat goes through as given; onCommand follows only once this returns.
  commands.setRepeat(repeat)
  onCommand()
}
