/*
 * Exercises the radio screen through the full app: a debounced search, the country, genre and
 * slider filters, cursor paging with Show more, tuning and stopping on zone z-1, favourites with
 * rollback, and errors with retry. Tests wait on visible text instead of fixed delays; idle(500)
 * is used only to get past the search debounce. The server side changes either through taps or
 * through the test editing state under synchronized(state) and then pushing events.
 */
package com.minevo.controller

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.net.appJson
import com.minevo.controller.stub.ShadowNsdManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The radio screen: search, filters, paging, tuning, favourites and errors, through MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowNsdManager::class])
class RadioTest : AppTest() {

    /** Opens the radio tab once the query's first debounce has run and its reload is done. */
    private fun openRadio() {
        launchSignedIn()
        clickDesc(str(R.string.nav_radio))
        waitText("BBC-style Talk")
        idle(500)
        waitText("BBC-style Talk")
    }

    /**
     * performScrollToNode throws while the lazy list has not loaded the wanted item yet, so each
     * failure is caught and the scroll is tried again.
     */
    private fun scrollTo(text: String) = until {
        runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test
    fun searchAndFiltersNarrowTheList() {
        openRadio()
        waitText(str(R.string.radio_search_hint)).performTextInput("jazz")
        // Advances past the debounce so the query is actually sent.
        idle(500)
        waitGone("BBC-style Talk")
        waitText("Vancouver Jazz")
        clickText(str(R.string.radio_country_any))
        clickText("Germany")
        waitGone("Vancouver Jazz")
        waitText("Hamburg Hafenjazz")
        clickText("Lounge")
        waitGone("Hamburg Hafenjazz")
        waitText("Jazz Lounge Berlin")
        // The slider is the only node with SetProgress; setting it to 3 leaves no station that
        // matches, which brings up the empty message.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        waitText(str(R.string.radio_empty))
    }

    @Test
    fun filterChangedWhileAPageLoadsShowsOnlyTheNewFilter() {
        openRadio()
        // The server holds the Jazz page until Lounge is chosen too.
        synchronized(state) {
            clickText("Jazz")
            clickText("Lounge")
        }
        waitText("Utrecht Lo-Fi")
        waitGone("Hamburg Hafenjazz")
    }

    @Test
    fun showMoreAppendsTheNextPage() {
        openRadio()
        // Show more sits at the end of the list, so it has to be scrolled into view before the
        // click.
        scrollTo(str(R.string.radio_show_more))
        clickText(str(R.string.radio_show_more))
        scrollTo("Ottawa Public Radio")
        // The first page's items must still be there after the next page is appended.
        scrollTo("BBC-style Talk")
    }

    @Test
    fun tuneAndStopFollowTheZone() {
        openRadio()
        // Later steps push events, which need the socket.
        until { server.openSockets == 1 }
        clickText("BBC-style Talk")
        untilServer { zones.getValue("z-1").radio?.stationUuid == "st-09" }
        // Tapping the station that is playing stops it instead of tuning it again.
        clickText("BBC-style Talk")
        untilServer { zones.getValue("z-1").radio == null }
        // Another controller tunes the zone (a later queue event shows the app has taken it); a tap then stops it.
        val other = synchronized(state) {
            val z = state.zones.getValue("z-1")
            // A new current item gives the app a later queue position, while the radio field is
            // set to station st-02 for the push below.
            z.player = z.player.copy(currentItemId = z.queue[1].id)
            state.stations.first { it.dto.stationUuid == "st-02" }.dto.also { z.radio = it }
        }
        server.push("radio.updated", buildJsonObject {
            put("zoneId", "z-1")
            put("station", appJson.encodeToJsonElement(RadioStationDto.serializer(), other))
        })
        server.push("playback.state.updated", buildJsonObject { put("zoneId", "z-1") })
        waitText("Compass Rose")
        // The check below expects this tap to stop the zone's radio, not to tune a new station.
        clickText("Radio Classique Paris")
        untilServer { zones.getValue("z-1").radio == null }
    }

    @Test
    fun favoriteIsStoredAndRolledBackWhenRefused() {
        openRadio()
        // The first Favorite button on screen belongs to st-09, the station checked next.
        clickDesc("Favorite")
        untilServer { "st-09" in favoriteRadios }
        waitDesc("Unfavorite")
        // Only the next matching DELETE is refused, so the screen must bring back the favourite
        // mark after that failure.
        server.refuseNext("DELETE", "/api/v1/library/favorites/radio/st-09")
        clickDesc("Unfavorite")
        // Waiting for the DELETE to be sent makes sure the rollback check runs after the refusal,
        // not before the tap has taken effect.
        until { generateSequence { server.takeRequest(0) }.any { it.method == "DELETE" } }
        waitDesc("Unfavorite")
        assertTrue(synchronized(state) { "st-09" in state.favoriteRadios })
    }

    @Test
    fun failingServerShowsErrorAndRetryReloads() {
        openRadio()
        server.refuseNext("GET", "/api/v1/library/radio/stations")
        clickText("Jazz")
        // The error text includes the server's error code.
        waitText("server.refused", substring = true)
        clickText(str(R.string.radio_retry))
        // Retry repeats the load with the Jazz filter still applied.
        waitText("Hamburg Hafenjazz")
        waitGone(str(R.string.radio_retry))
    }

    private fun waitDesc(d: String) = until { compose.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isNotEmpty() }
}
