package com.minevo.controller.ui.root

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.ui.PlayerCommands
import com.minevo.controller.ui.RootUiState
import com.minevo.controller.ui.theme.LocalAppColors
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

// Playback controls card: shuffle, previous, play/pause, next and repeat buttons, plus a volume row.
@Composable
private fun ControlsCard(
    state: RootUiState,
    commands: PlayerCommands,
    scope: CoroutineScope,
    onCommand: () -> Unit,
    onVolume: (Float) -> Unit,
) {
    val c = LocalAppColors.current
    // With no queue, the card shows Play, shuffle off and repeat off. Any status other than
    // "playing", such as paused or unknown, shows the Play icon.
    val playback = state.queue?.state
    val isPlaying = playback?.status == "playing"
    val shuffle = playback?.shuffle == true
    // A missing or unrecognised repeat value falls to the else branch, so the next tap sets "off".
    val repeat = playback?.repeat ?: "off"
    // Repeat cycles off -> all -> one -> off.
    val nextRepeat = when (repeat) {
        "off" -> "all"
        "all" -> "one"
        else -> "off"
    }

    // The navigation-bar inset comes before clip and background, so the inset space stays outside
    // the rounded tinted card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface.copy(alpha = 0.6f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The handler gets the current shuffle state, not the wanted one. The tile is
                // highlighted only while shuffle is on.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (shuffle) c.primary else c.surfaceVariant)
                        .clickable { onShuffleClick(scope = scope, commands = commands, shuffle = shuffle, onCommand = onCommand) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Shuffle,
                        contentDescription = stringResource(R.string.now_playing_shuffle),
                        modifier = Modifier.size(20.dp),
                        tint = if (shuffle) c.background else c.onSurfaceVariant,
                    )
                }
                IconButton(
                    onClick = { onPreviousClick(scope = scope, commands = commands, onCommand = onCommand) },
                    modifier = Modifier.size(44.dp),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.SkipPrevious,
                        contentDescription = stringResource(R.string.player_prev),
                        modifier = Modifier.size(26.dp),
                        tint = c.onSurface,
                    )
                }
                // The handler gets isPlaying so it can pick which command to send. The icon shows
                // the action a tap performs: Pause while playing, Play otherwise.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(c.primary)
                        .clickable { onPlayPauseClick(scope = scope, commands = commands, isPlaying = isPlaying, onCommand = onCommand) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        contentDescription = stringResource(if (isPlaying) R.string.player_pause else R.string.player_play),
                        modifier = Modifier.size(30.dp),
                        tint = c.background,
                    )
                }
                IconButton(
                    onClick = { onNextClick(scope = scope, commands = commands, onCommand = onCommand) },
                    modifier = Modifier.size(44.dp),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.SkipNext,
                        contentDescription = stringResource(R.string.player_next),
                        modifier = Modifier.size(26.dp),
                        tint = c.onSurface,
                    )
                }
                // Unlike shuffle, this handler gets the next mode in the cycle rather than the
                // current one. The tile is highlighted for both "all" and "one".
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (repeat != "off") c.primary else c.surfaceVariant)
                        .clickable { onRepeatClick(scope = scope, commands = commands, nextRepeat = nextRepeat, onCommand = onCommand) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Only "one" gets the RepeatOne icon. "all" and "off" share the plain icon and
                    // differ by highlight only.
                    Icon(
                        imageVector = if (repeat == "one") Icons.Rounded.RepeatOne else Icons.Rounded.Repeat,
                        contentDescription = stringResource(R.string.now_playing_repeat),
                        modifier = Modifier.size(20.dp),
                        tint = if (repeat != "off") c.background else c.onSurfaceVariant,
                    )
                }
            }

            // Without zone DSP data the volume reads as 1f, so the bar and label show full volume.
            val volume = state.zoneDsp?.volume ?: 1f
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // This icon is decorative. A null description keeps screen readers from announcing
                // it.
                Icon(
                    imageVector = Icons.Rounded.VolumeUp,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = c.onSurfaceVariant,
                )
                // weight(1f) gives the bar all the width left after the icon and the percentage
                // label.
                VolumeBar(volume = volume, onVolume = onVolume, modifier = Modifier.weight(1f))
                // The label rounds to the nearest percent, so a volume of 0.456f shows "46%" and
                // 1f shows "100%".
                Text(
                    text = "${(100 * volume).roundToInt()}%",
                    color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
