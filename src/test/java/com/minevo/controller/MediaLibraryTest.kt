/*
 * Tests the media settings screen in three areas. It adds, disables and removes a library path,
 * browses the server's folders in a picker dialog, and runs a full scan to watch its progress and
 * notes. Folders are real directories under the stub's fsRoot. The scan advances as the looper
 * clock moves. Inside the picker the compose clock is set to manual. Each wait then advances one
 * frame and 16 ms of looper time until no compose root in any window has measure or layout
 * pending. The test switches auto-advance back on once the picker closes.
 */
package com.minevo.controller

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.stub.ShadowNsdManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The media library screen: paths, the folder picker and scans. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
class MediaLibraryTest : AppTest() {

    private fun clickLast(text: String) {
        waitText(text)
        // After the first remove, the same text also appears on the dialog's button, which comes
        // last, so onLast reaches the confirm.
        compose.onAllNodesWithText(text).onLast().apply { performScrollTo() }.performClick()
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun addDisableAndRemovePath() {
        val path = File(server.fsRoot, "New").apply { mkdirs() }.path
        launchSignedIn()
        openSettings(R.string.settings_media)
        waitText(str(R.string.media_path_placeholder)).performTextInput(path)
        clickText(str(R.string.media_add))
        untilServer { libraryPaths.values.any { it.path == path } }
        waitText(path)
        // A new path shows 0 files and "never scanned", joined by " · ".
        val notes = str(R.string.media_files, 0) + " · " + str(R.string.media_never_scanned)
        waitText(notes)

        clickLast(str(R.string.media_disable))
        untilServer { libraryPaths.values.single { it.path == path }.enabled.not() }
        waitText(notes + " · " + str(R.string.media_skipped))

        clickLast(str(R.string.media_remove))
        waitText(str(R.string.media_erase_confirm))
        // Three paths still exist while the dialog is open, so the first remove only asks for
        // confirmation.
        assertEquals(3, synchronized(state) { state.libraryPaths.size })
        clickLast(str(R.string.media_remove))
        untilServer { libraryPaths.values.none { it.path == path } }
        waitGone(path)
    }

    /** Views of every window that are compose roots. */
    private fun composeRoots(v: View): List<ViewRootForTest> =
        if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } }.orEmpty()

    /**
     * Under Robolectric a text field in a dialog keeps the dialog's layout pending until both the
     * compose and the looper clocks move, so waits in the picker run the two by hand.
     */
    private fun pumpUntil(condition: () -> Boolean) {
        compose.mainClock.autoAdvance = false
        val g = WindowManagerGlobal.getInstance()
        until {
            compose.mainClock.advanceTimeByFrame()
            idle(16)
            // viewRootNames covers every window, including the picker dialog, so its layout is
            // waited on too.
            g.viewRootNames.flatMap { composeRoots(g.getRootView(it)) }.none { it.hasPendingMeasureOrLayout } && condition()
        }
    }

    private fun pumpClick(text: String) {
        pumpUntil { count(text) > 0 }
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    @Test
    fun browseRootsAndPickFolder() {
        val jazz = File(server.fsRoot, "Music/Jazz").apply { mkdirs() }
        File(server.fsRoot, "Music/Rock").mkdirs()
        synchronized(state) { state.networkRoots += "//nas/share" }
        launchSignedIn()
        openSettings(R.string.settings_media)
        waitText(str(R.string.media_browse))
        pumpClick(str(R.string.media_browse))
        // Dropping the network root removes it on the server, and its "share" entry then leaves
        // the list.
        pumpClick(str(R.string.fs_drop_network))
        untilServer { networkRoots.isEmpty() }
        pumpUntil { count("share") == 0 }

        pumpClick(server.fsRoot.name)
        pumpClick("Music")
        pumpUntil { count("Rock") == 1 }
        pumpClick("Jazz")
        // Jazz has no subfolders, so the picker shows its empty text before the folder is chosen.
        pumpUntil { count(str(R.string.fs_empty)) == 1 }
        pumpClick(str(R.string.fs_choose))
        pumpUntil { count(str(R.string.fs_title)) == 0 }
        // waitText relies on the clock moving by itself, so auto-advance is restored once the
        // picker has closed.
        compose.mainClock.autoAdvance = true
        waitText(jazz.path)
    }

    @Test
    fun scanShowsProgressAndErrors() {
        val music = File(server.fsRoot, "Music").apply { mkdirs() }
        for (name in listOf("a", "b", "c")) File(music, "$name.flac").writeText(name)
        val empty = File(music, "d.flac").apply { createNewFile() }
        launchSignedIn()
        openSettings(R.string.settings_media)
        clickText(str(R.string.media_scan_full))
        waitText(str(R.string.media_scan_running))
        waitText(str(R.string.scan_phase_walking))
        // Four .flac files exist, so the walk reports 0 of 4.
        waitText(str(R.string.media_scan_progress, 0, 4))
        assertEquals("full", synchronized(state) { state.scanJobs.values.single().mode })
        waitText("${str(R.string.media_scan_scope)}: ${music.path}")

        // Each 1000 ms of looper time moves the scan one phase on: first to probing with 2 files
        // done, then to applying with all 4.
        for ((phase, files) in listOf(R.string.scan_phase_probing to 2, R.string.scan_phase_applying to 4)) {
            idle(1000)
            waitText(str(phase))
            waitText(str(R.string.media_scan_progress, files, 4))
        }
        waitText(str(R.string.media_scan_notes))
        // d.flac was created empty, and the scan reports it as unreadable.
        waitText("${empty.path}: could not read ${empty.path}")
        idle(1000)
        waitText(str(R.string.media_scan_idle))
        val at = synchronized(state) { state.libraryPaths.getValue("lp-1").lastScanAt!! }
        // The last scan time is shown trimmed to its first 16 characters, with T replaced by a
        // space.
        waitText(str(R.string.media_files, 4) + " · " + str(R.string.media_last_scan, at.take(16).replace("T", " ")))
    }
}
