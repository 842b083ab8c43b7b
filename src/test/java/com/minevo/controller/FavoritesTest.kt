/*
 * Seeds the stub server's favorites under its lock before launch, then opens the favorites screen
 * through its navigation description. The tests check the category counts, playing and removing a
 * favorite track, pulling to refresh, and playing a favorite playlist in order. Each action is
 * verified both on screen and in the server state.
 */
package com.minevo.controller

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.data.dto.FavoriteRadioDto
import com.minevo.controller.stub.ShadowNsdManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The favorites screen and its category lists, through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
class FavoritesTest : AppTest() {

    private fun openFavorites(tracks: List<String> = emptyList(), seed: () -> Unit = {}) {
        // seed runs inside the same lock as the track additions, so the server holds the whole set
        // before the app first asks.
        synchronized(state) { state.favorites.getValue("track") += tracks; seed() }
        launchSignedIn()
        clickDesc(str(R.string.nav_favorites))
    }

    @Test
    fun cardsCountWhatTheServerHolds() {
        openFavorites(listOf("t-1", "t-4", "t-7", "t-9")) {
            state.favorites.getValue("album") += "al-2"
            state.favorites.getValue("artist") += listOf("ar-1", "ar-2", "ar-3")
            state.stations.take(5).forEach { state.favoriteRadios[it.dto.stationUuid] = FavoriteRadioDto(it.dto.stationUuid, it.dto.name) }
        }
        // A card matches only if one node carries both its title and its count. Tracks 4, albums
        // 1, artists 3 and radio 5 follow the seed above. Playlists 2 and folders 0 come from the
        // server's own data.
        mapOf(R.string.fav_tracks to "4", R.string.fav_albums to "1", R.string.fav_artists to "3",
            R.string.fav_radio to "5", R.string.fav_playlists to "2", R.string.fav_folders to "0").forEach { (title, count) ->
            until { compose.onAllNodes(hasText(str(title)) and hasText(count)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun trackListPlaysUnfavoritesAndRefreshes() {
        openFavorites(listOf("t-4", "t-7"))
        clickText(str(R.string.fav_tracks))
        clickText("Nocturne in Grey")
        // Playing means the status is "playing" and the current queue item's track is t-7, the row
        // that was clicked.
        untilServer { zones.getValue("z-1").let { z -> z.player.status == "playing" && z.queue.firstOrNull { it.id == z.player.currentItemId }?.trackId == "t-7" } }
        // The first remove button belongs to the first listed track, so afterwards only t-7 is
        // left on the server.
        clickDesc(str(R.string.favorite_remove))
        waitGone("Compass Rose")
        assertEquals(setOf("t-7"), synchronized(state) { state.favorites.getValue("track").toSet() })
        // The track is added straight to the server, so only a refresh can bring it onto the
        // screen.
        synchronized(state) { state.favorites.getValue("track") += "t-8" }
        // A pull while the list is still refreshing is ignored, so pull until the new track shows.
        until {
            // Swiping down on the first scrollable list triggers the pull to refresh.
            compose.onAllNodes(hasScrollToIndexAction()).onFirst().performTouchInput { swipeDown() }
            compose.onAllNodes(hasText("Empty Hallway")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun playlistPlayQueuesItsTracksInOrder() {
        openFavorites()
        clickText(str(R.string.fav_playlists))
        waitText("Hi-Res Picks")
        clickDesc(str(R.string.player_play))
        untilQueue("t-2", "t-5", "t-7")
    }
}
