package com.minevo.controller.ui.root

import com.minevo.controller.ui.PlayerCommands
import kotlinx.coroutines.delay

private suspend fun seekAndNotifyDelayed(
  commands: PlayerCommands,
  target: Float,
  onCommand: () -> Unit,
) {
  // toLong truncates toward zero, so a target of 12.9 seeks to 12.
  commands.seek(target.toLong())
  onCommand()
  // Notify once more after a short wait so a later state change is picked up.
  delay(2_500)
  // The caller stays suspended through the 2,500 ms wait, until this second notify.
  onCommand()
}
