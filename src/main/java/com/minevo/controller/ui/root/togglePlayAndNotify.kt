package com.minevo.controller.ui.root

import com.minevo.controller.ui.PlayerCommands

private suspend fun togglePlayAndNotify(
  commands: PlayerCommands,
  isPlaying: Boolean,
  onCommand: () -> Unit,
) {
  // isPlaying goes through unchanged; onCommand runs only after the command completes.
  commands.togglePlay(isPlaying)
  onCommand()
}
