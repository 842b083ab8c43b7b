package com.minevo.controller.ui.root

import com.minevo.controller.ui.PlayerCommands

private suspend fun setShuffleAndNotify(
  commands: PlayerCommands,
  shuffle: Boolean,
  onCommand: () -> Unit,
) {
  // Sends the negation of shuffle, so callers pass the current state.
  commands.setShuffle(!shuffle)
  onCommand()
}
