/*
 * Drives the home screen against the stub server's zones z-1 and z-2: queue actions, zone
 * switching, power-off, mini player and Now Playing transport, seeking, volume, and losing the
 * session. Buttons without text are found in two ways. clickables finds them by their parent's
 * text. lineButtons finds them by position: it collects the centres of clickable nodes on a
 * label's row and taps those coordinates. Every action is confirmed on the server through
 * untilServer. Server pushes move the UI from the other side.
 */
package com.minevo.controller

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.stub.Zone
import com.minevo.controller.stub.zonePayload
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The home screen, the mini player, Now Playing, power-off, volume and session death, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class HomeTest : AppTest() {

    private val z1: Zone get() = state.zones.getValue("z-1")
    /**
     * Queue item ids differ from track ids, so currentItemId is compared with the id looked up
     * here.
     */
    private fun item(trackId: String) = synchronized(state) { z1.queue.first { it.trackId == trackId }.id }

    private fun clickables(m: SemanticsMatcher, count: Int): List<SemanticsNodeInteraction> {
        // The wait demands the exact count, so a list read while the screen is still composing
        // never comes back short.
        until { compose.onAllNodes(hasClickAction() and m).fetchSemanticsNodes().size == count }
        return List(count) { compose.onAllNodes(hasClickAction() and m)[it] }
    }

    /** The mini player's prev, play/pause and next while it shows [title]. */
    private fun mini(title: String) = clickables(hasParent(hasText(title)), 3)

    /**
     * The parent of the first control is the node carrying the title, and clicking it opens Now
     * Playing.
     */
    private fun openNowPlaying() = mini("Aurora Borealis")[0].onParent().performClick()

    private fun tap(p: Offset) = compose.onRoot().performTouchInput { click(p) }

    private fun bounds(text: String) = waitText(text).fetchSemanticsNode().boundsInRoot

    /** Centres of the [count] clickable nodes on the line of [text], left to right. */
    private fun lineButtons(text: String, count: Int): List<Offset> {
        var found = emptyList<Offset>()
        until {
            // Until the label is on screen, y is -99, which no node lines up with, so the wait
            // keeps going.
            val y = compose.onAllNodesWithText(text).fetchSemanticsNodes().firstOrNull()?.boundsInRoot?.center?.y ?: -99f
            found = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot.center }
                .filter { abs(it.y - y) < 4f }.sortedBy { it.x }
            found.size == count
        }
        return found
    }

    @Test
    fun queueActionsChangeTheServerQueue() {
        launchSignedIn()
        clickables(hasContentDescription(str(R.string.queue_remove)) and hasParent(hasText("Nocturne in Grey")), 1)[0].performClick()
        untilServer { z1.queue.none { it.trackId == "t-7" } }
        clickText("Compass Rose")
        untilServer { z1.player.currentItemId == item("t-4") && z1.player.status == "playing" }
        // Of the three buttons on the queue heading's line, the first toggles shuffle and the
        // second sets repeat, as the server checks show.
        tap(lineButtons(str(R.string.home_queue), 3)[0])
        untilServer { z1.player.shuffle }
        tap(lineButtons(str(R.string.home_queue), 3)[1])
        untilServer { z1.player.repeat == "all" }
        clickDesc(str(R.string.queue_clear))
        untilServer { z1.queue.isEmpty() }
        waitText(str(R.string.queue_empty))
    }

    @Test
    fun zoneSwitchDrivesTheChosenZone() {
        launchSignedIn()
        until { compose.onAllNodesWithContentDescription(str(R.string.ws_connected)).fetchSemanticsNodes().isNotEmpty() }
        clickText("Kitchen")
        waitText(str(R.string.queue_empty))
        assertEquals("z-2", container.prefs.activeZoneId)
        // On z-2 the heading line has two buttons, the first being shuffle. The check on z-1 shows
        // the action reached only the chosen zone.
        tap(lineButtons(str(R.string.home_queue), 2)[0])
        untilServer { zones.getValue("z-2").player.shuffle }
        assertFalse(synchronized(state) { z1.player.shuffle })
    }

    @Test
    fun powerOffAfterConfirmStopsTheZone() {
        synchronized(state) { z1.player = z1.player.copy(status = "playing") }
        launchSignedIn()
        clickDesc(str(R.string.power_off))
        waitText(str(R.string.power_text, "Living Room"))
        // The dialog's confirm button carries the same string as its text, whereas the button that
        // opened the dialog had it as a description.
        clickText(str(R.string.power_off))
        untilServer { z1.player.status == "stopped" && z1.endpointIds.all { endpoints.getValue(it).state == "off" } }
        waitGone(str(R.string.power_title))
    }

    @Test
    fun miniPlayerTransport() {
        launchSignedIn()
        // From left to right the controls are previous, play/pause and next, so index 2 skips
        // forward and the title changes to the next track.
        mini("Aurora Borealis")[2].performClick()
        untilServer { z1.player.currentItemId == item("t-4") }
        mini("Compass Rose")[0].performClick()
        untilServer { z1.player.currentItemId == item("t-1") }
        mini("Aurora Borealis")[1].performClick()
        untilServer { z1.player.status == "playing" }
        openNowPlaying()
        until { compose.onAllNodesWithContentDescription(str(R.string.player_pause)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun nowPlayingTransportAndSeek() {
        launchSignedIn()
        openNowPlaying()
        waitText("FLAC 16/44.1")
        waitText("24/96")
        clickDesc(str(R.string.player_play))
        untilServer { z1.player.status == "playing" }
        clickDesc(str(R.string.player_pause))
        untilServer { z1.player.status == "paused" }
        clickDesc(str(R.string.player_next))
        untilServer { z1.player.currentItemId == item("t-4") }
        clickDesc(str(R.string.player_prev))
        untilServer { z1.player.currentItemId == item("t-1") }
        clickDesc(str(R.string.now_playing_shuffle))
        untilServer { z1.player.shuffle }
        clickDesc(str(R.string.now_playing_repeat))
        untilServer { z1.player.repeat == "all" }
        // The elapsed and remaining labels sit at the ends of the seek bar, and -4:05 means a 245
        // s track. A tap halfway across, 18 dp above them, lands near 122.5 s, inside the 110–135
        // s window.
        val start = bounds("0:00")
        val end = bounds("-4:05")
        tap(Offset(start.left + 0.5f * (end.right - start.left), start.top - with(compose.density) { 18.dp.toPx() }))
        untilServer { z1.player.positionMs in 110_000L..135_000L }
        waitGone("-4:05")

        // A drag seeks on release; the time then follows the player again (another controller seeks).
        val y = start.top - with(compose.density) { 18.dp.toPx() }
        // A swipe from 50% to 25% of the bar should seek to about 61 s of the 245 s track, inside
        // the 50–75 s window.
        compose.onRoot().performTouchInput { swipe(Offset(start.left + 0.5f * (end.right - start.left), y), Offset(start.left + 0.25f * (end.right - start.left), y)) }
        untilServer { z1.player.positionMs in 50_000L..75_000L }
        // The position changes only on the server, and the push carries it to the app, so 200 000
        // ms shows as 3:20.
        synchronized(state) { z1.player = z1.player.copy(positionMs = 200_000, status = "paused") }
        server.push("playback.state.updated", zonePayload(z1))
        waitText("3:20")
    }

    @Test
    fun volumeReachesTheZoneDsp() {
        launchSignedIn()
        openNowPlaying()
        val percent = bounds("80%")
        val left = compose.onAllNodesWithContentDescription(str(R.string.now_playing_shuffle))[0].fetchSemanticsNode().boundsInRoot.left
        val (icon, gap) = with(compose.density) { 28.dp.toPx() to 8.dp.toPx() }
        // The tap lands 25% of the way along the span between the end of the 28 dp icon and the
        // percentage label less an 8 dp gap. The server volume is then expected near 0.25.
        tap(Offset(left + icon + 0.25f * (percent.left - gap - left - icon), percent.center.y))
        // The looper clock moves 400 ms so any delayed volume send can run.
        idle(400)
        untilServer { abs(z1.dsp.volume - 0.25f) < 0.03f }
        waitGone("80%")
    }

    @Test
    fun sessionDeathReturnsToLogin() {
        launchSignedIn()
        // The mini player has to be on screen before the sessions are cleared.
        mini("Aurora Borealis")
        synchronized(state) { state.sessions.clear() }
        // The push makes the app react while its token is no longer known to the server. The test
        // then expects the login screen and no stored token.
        server.push("zone.updated", zonePayload(z1))
        waitText(str(R.string.login_title))
        assertNull(container.tokens.token())
    }
}
