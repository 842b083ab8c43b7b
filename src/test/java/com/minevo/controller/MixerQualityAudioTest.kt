/*
 * Drives the mixer, zone quality and audio output screens through the full app and checks that
 * each action reaches the server state of zone z-1, and that server pushes reach the screen. A
 * typical test launches signed in, opens a settings screen with openSettings, acts on semantics
 * nodes, polls untilServer for the server-side effect, then waits for the screen to show it.
 * Server state is read and written only inside synchronized(state), because the server side works
 * on the same objects from its own threads. Tests that push events first wait for exactly one open
 * socket.
 */
package com.minevo.controller

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.data.dto.OutputSettingsDto
import com.minevo.controller.data.dto.PcmToDsdDto
import com.minevo.controller.data.dto.UpsampleDto
import com.minevo.controller.data.dto.ZoneQualityDto
import com.minevo.controller.stub.ShadowNsdManager
import com.minevo.controller.ui.settings.MixerViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The mixer, zone quality and audio output screens, against the zone z-1 (Living Room). */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
class MixerQualityAudioTest : AppTest() {

    /**
     * The getter reads the map on every access, so it always sees the zone object the server or
     * the test last stored; getValue throws if z-1 is absent.
     */
    private val zone get() = state.zones.getValue("z-1")

    /**
     * The condition holds only when exactly one toggleable node is in the wanted state, so a
     * second switch on screen would also keep it false.
     */
    private fun waitSwitch(on: Boolean) = until { compose.onAllNodes(isToggleable() and if (on) isOn() else isOff()).fetchSemanticsNodes().size == 1 }

    /**
     * Any selected node with the text is enough, so an unselected node with the same label does
     * not get in the way.
     */
    private fun waitSelected(text: String) = until { compose.onAllNodes(hasText(text) and isSelected()).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun mixerSwitchModeAndPreAmpReachZoneDsp() {
        launchSignedIn()
        // The event socket must be open before the final zone.updated push, or the push has no
        // client to reach.
        until { server.openSockets == 1 }
        openSettings(R.string.settings_mixer)
        waitText("limiter")
        // The DSP starts enabled, and assertIsOn checks that before the click turns it off.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        untilServer { !zone.dsp.enabled }
        waitSwitch(on = false)
        tap(str(R.string.mixer_mode_track))
        untilServer { zone.dsp.normalization.mode == "track" }
        waitSelected(str(R.string.mixer_mode_track))
        // A slider is found by its range info; requiring it to be enabled means the wait passes
        // only once the screen allows pre-amp edits.
        val preAmp = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo) and isEnabled()
        until { compose.onAllNodes(preAmp).fetchSemanticsNodes().size == 1 }
        // SetProgress hands the target value, 6, straight to the slider without a drag gesture.
        compose.onNode(preAmp).performSemanticsAction(SemanticsActions.SetProgress) { it(6f) }
        untilServer { zone.dsp.normalization.preAmpDb == 6f }
        waitText(str(R.string.mixer_pre_amp, 6f))
        // Both earlier writes must survive the pre-amp write, so this fails if that write sent a
        // stale enabled flag or mode.
        assertEquals(false to "track", synchronized(state) { zone.dsp.enabled to zone.dsp.normalization.mode })

        // The change is made on the server side only, so the switch turning back on shows that the
        // screen follows pushes and not just its own writes.
        synchronized(state) { zone.dsp = zone.dsp.copy(enabled = true) }
        server.push("zone.updated")
        waitSwitch(on = true)
    }

    @Test
    fun mixerWriteGoesOnceWhenTheStateChangesDuringIt() {
        // Runs the view model without any UI, with the active zone stored in prefs before the view
        // model is built.
        signIn()
        container.prefs.activeZoneId = "z-1"
        val vm = MixerViewModel(container)
        vm.setEnabled(false)
        // Typing a preset name changes the state while the write waits on the server.
        vm.setDraftName("Night")
        // idle(0) lets pending work run between checks; the wait ends once no write is busy and
        // the state shows the DSP off.
        until { idle(0); !vm.state.value.busy && vm.state.value.dsp?.enabled == false }
        // takeRequest(0) yields null when no request is queued, which ends the sequence; exactly
        // one PUT means the state change during the write did not start a second write.
        assertEquals(1, generateSequence { server.takeRequest(0) }.count { it.method == "PUT" })
    }

    @Test
    fun applySaveAndDeletePreset() {
        launchSignedIn()
        openSettings(R.string.settings_mixer)
        waitText("Loudness")
        // Index 1 picks the second Apply button, and the next line expects this to apply pr-2.
        compose.onAllNodesWithText(str(R.string.mixer_apply))[1].performScrollTo().performClick()
        untilServer { zone.dsp.presetId == "pr-2" }
        waitText("loudness")
        val loudness = synchronized(state) { state.presets.getValue("pr-2").chain }
        // Applying a preset copies its chain into the zone's DSP.
        assertEquals(loudness, synchronized(state) { zone.dsp.chain })

        waitText(str(R.string.mixer_name_placeholder)).performTextInput("Night")
        tap(str(R.string.mixer_save))
        // The saved preset must carry the chain just applied, so saving takes the zone's current
        // chain.
        untilServer { presets.values.any { it.name == "Night" && it.chain == loudness } }
        val erase = { compose.onAllNodesWithContentDescription(str(R.string.mixer_erase)) }
        // There is one erase button per preset, so three buttons means the new preset is listed.
        until { erase().fetchSemanticsNodes().size == 3 }

        // The newly saved preset is the last in the list.
        erase().onLast().performScrollTo().performClick()
        waitText(str(R.string.mixer_erase_confirm))
        // The first tap only asks for confirmation, so all three presets still exist until the
        // second tap.
        assertEquals(3, synchronized(state) { state.presets.size })
        clickText(str(R.string.mixer_erase))
        untilServer { presets.values.none { it.name == "Night" } }
        waitGone("Night")
    }

    @Test
    fun qualitySaveSendsDraftAndShowsSavedTime() {
        // Gives the stored quality a known timestamp, so the saved-time label can be matched
        // exactly.
        synchronized(state) { zone.quality = zone.quality.copy(updatedAt = "2024-01-01T00:00:00Z") }
        launchSignedIn()
        until { server.openSockets == 1 }
        openSettings(R.string.settings_quality)
        waitText(str(R.string.quality_saved, "2024-01-01 00:00"))
        // Save starts disabled while the draft equals the stored quality; the node is kept to
        // check it again after saving.
        val save = waitText(str(R.string.quality_save)).assertIsNotEnabled()
        clickText(str(R.string.quality_mode_transcode))
        // Switching to transcode selects opus before any format is tapped.
        waitSelected("opus")
        tap("256")
        // The 48 chip means 48 kHz, which the request sends as 48000 Hz.
        tap("48")
        tap(str(R.string.quality_save))
        untilServer { zone.quality.mode == "transcode" }
        val saved = synchronized(state) { zone.quality }
        assertEquals(ZoneQualityDto("transcode", "opus", 256, 48000, saved.updatedAt), saved)
        // take(16) keeps the timestamp down to the minute, and the T becomes a space, giving the
        // same format as the label checked before saving.
        waitText(str(R.string.quality_saved, saved.updatedAt!!.take(16).replace("T", " ")))
        // After a save, the draft equals the stored quality again, so Save is disabled once more.
        save.assertIsNotEnabled()

        // The pushed quality has no bitrate or rate; the screen must still take up the new format
        // selection from it.
        synchronized(state) { zone.quality = ZoneQualityDto("transcode", "mp3", updatedAt = saved.updatedAt) }
        server.push("zone.updated")
        waitSelected("mp3")
    }

    @Test
    fun audioOutputEditIsSavedAndMadeActive() {
        launchSignedIn()
        until { server.openSockets == 1 }
        openSettings(R.string.settings_audio)
        waitText("Desk DAC")
        // The summary line joins the output's mode, path, volume type, API and default mark with "
        // · ".
        waitText(listOf("Native", str(R.string.audio_path_exclusive), str(R.string.audio_volume_hardware), "USB-AUDIO", str(R.string.audio_default_mark)).joinToString(" · "))
        // The editor heading names the device, USB DAC, while the list shows its label, Desk DAC.
        waitText(str(R.string.audio_editor_heading, "USB DAC"))

        tap(str(R.string.audio_path_shared))
        tap("DoP")
        // Each pair opens a dropdown by its heading, then picks one item from it.
        for ((field, item) in listOf(R.string.audio_rate_pcm_heading to "192 kHz", R.string.audio_convert_heading to "DSD128", R.string.audio_volume_heading to str(R.string.audio_volume_software))) {
            clickText(str(field))
            clickText(item)
        }
        waitText(str(R.string.audio_name_field)).performTextReplacement("Desk")
        tap(str(R.string.quality_save))
        untilServer { state.outputs.getValue("ep-1")[0].label == "Desk" }
        // The device key is the API and the name; the filters are values this edit did not touch,
        // and the label is the replaced text.
        assertEquals(
            OutputSettingsDto("native:USB DAC", "shared", "dop", UpsampleDto(192000, "transparent"), null,
                PcmToDsdDto(128, "soft"), "software", "Desk", true),
            synchronized(state) { state.outputs.getValue("ep-1")[0] },
        )

        tap(str(R.string.audio_make_active))
        // Make active moves the active flag to the endpoint's other output, alsa:default.
        untilServer { outputs.getValue("ep-1").single { it.isActive }.device == "alsa:default" }
        fun top(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().map { it.positionInRoot.y }
        // After activation only one Active label may remain, and the single Make active button
        // must lie above the Onboard audio text.
        until { top(str(R.string.audio_active)).size == 1 && top(str(R.string.audio_make_active)).single() < top("Onboard audio").single() }
        // The editor reloads from the saved settings, so there is nothing left to save.
        waitText(str(R.string.quality_save)).assertIsNotEnabled()

        // Selecting the other zone loads that zone's outputs.
        tap("Living Room Speakers")
        waitText("Built-in speakers")
    }
}
