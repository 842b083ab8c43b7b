/*
 * Opens the library tab of a signed-in app and tests paging past the first page on each tab,
 * search and its minimum length, and play-all from the album, artist and folder screens against
 * z-1's queue on the stub server. Extra albums, artists and tracks are put into the server state
 * under its lock before launch. search types into the single text field and moves the looper 500
 * ms. The requests recorded by the mock show which searches actually went out.
 */
package com.minevo.controller

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.stub.ShadowNsdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Browsing, search and the album, artist and folder screens, through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
class LibraryTest : AppTest() {

    private fun openLibrary() {
        launchSignedIn()
        clickDesc(str(R.string.nav_library))
        waitText("Northern Lights")
    }

    /** Scrolls the innermost list until [text] shows; reaching the end loads the next page. */
    private fun scrollTo(text: String) = until {
        // onLast picks the innermost scrollable list. performScrollToNode fails while the node is
        // not loaded yet, and runCatching turns that failure into another try.
        runCatching { compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun search(q: String) {
        compose.onNode(hasSetTextAction()).performTextInput(q)
        idle(500)
    }

    @Test
    fun browsesEveryTabPastTheFirstPage() {
        synchronized(state) {
            // Each kind gets 55 extra items, numbered so that item 55 is the one each tab scrolls
            // to.
            for (i in 1..55) {
                state.albums["al-x$i"] = AlbumDto("al-x$i", "Extra Album $i", "ar-1", "Aurora Fields")
                state.artists["ar-x$i"] = ArtistDto("ar-x$i", "Extra Artist $i")
                state.tracks["t-x$i"] = TrackDto("t-x$i", "Extra Track $i", "al-1", "Northern Lights", "ar-1", "Aurora Fields")
            }
        }
        openLibrary()
        scrollTo("Extra Album 55")
        clickText(str(R.string.tab_artists))
        scrollTo("Extra Artist 55")
        clickText(str(R.string.tab_tracks))
        scrollTo("Extra Track 55")
        clickText(str(R.string.tab_folders))
        // Opening Music and finding a subfolder shows that the folder listing loaded.
        clickText("Music")
        waitText("Compilations")
    }

    @Test
    fun searchOpensAnAlbumHit() {
        openLibrary()
        search("paper")
        waitGone("Northern Lights")
        clickText("Paper Maps")
        waitText("Folded Streets")
    }

    @Test
    fun twoCharactersDoNotSearch() {
        openLibrary()
        search("No")
        // After two typed characters no result may appear.
        assertTrue(compose.onAllNodesWithText("Magnetic North").fetchSemanticsNodes().isEmpty())
        search("r")
        waitText("Magnetic North")
        // Typing "r" after "No" gives "Nor", which must be the only search request sent. All
        // recorded requests are drained with a zero timeout, and those to the search endpoint are
        // kept.
        assertEquals(listOf("/api/v1/search?q=Nor"), generateSequence { server.takeRequest(0)?.path }.filter { it.startsWith("/api/v1/search") }.toList())
    }

    @Test
    fun albumPlayAllFillsTheQueueInOrder() {
        openLibrary()
        clickText("Northern Lights")
        clickText(str(R.string.play_all))
        // The queue must follow the album's track order as the server sends it, with t-12 last.
        untilQueue("t-1", "t-2", "t-3", "t-12")
    }

    @Test
    fun artistScreenListsAlbumsAndPlaysATrack() {
        openLibrary()
        clickText(str(R.string.tab_artists))
        clickText("Lena Voss")
        waitText("Quiet Rooms")
        waitText("Night Drives")
        clickText("Empty Hallway")
        untilServer { zones.getValue("z-1").let { z -> z.player.status == "playing" && z.queue.firstOrNull { it.id == z.player.currentItemId }?.trackId == "t-8" } }
    }

    @Test
    fun folderPlayAllSendsItsTracksRecursively() {
        openLibrary()
        clickText(str(R.string.tab_folders))
        clickText("Music")
        clickText("Aurora Fields")
        clickText(str(R.string.play_all))
        // Play-all on the folder sends the tracks of its subfolders too, and t-12 comes first
        // here.
        untilQueue("t-12", "t-1", "t-2", "t-3")
    }

    @Test
    fun libraryUpdatedReloadsTheList() {
        openLibrary()
        // The push is sent only after the app has its one event socket open, so it has a client to
        // reach.
        until { server.openSockets == 1 }
        synchronized(state) { state.albums["al-new"] = AlbumDto("al-new", "Fresh Pressing", "ar-1", "Aurora Fields") }
        server.push("library.updated")
        waitText("Fresh Pressing")
    }
}
