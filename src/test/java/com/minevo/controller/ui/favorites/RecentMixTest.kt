/*
 * Checks recentMix, which builds the favorites screen's Recent row: it takes items round by round
 * in the order track, album, artist, folder, skips kinds that have run out, drops repeats of the
 * same kind and id, keeps at most eight and leaves radios out. The ids helper turns each entry
 * into a kind-prefixed id, so the whole order can be compared as one list of strings.
 */
package com.minevo.controller.ui.favorites

import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.FavoriteRadioDto
import com.minevo.controller.data.dto.FavoritesDto
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.TrackDto
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rule of the "Recent" mix on the favorites screen. */
class RecentMixTest {
    /**
     * The prefix keeps equal ids of different kinds apart, so t:1 and a:1 both count.
     */
    private fun ids(state: FavoritesDto) = recentMix(state).map {
        when (it) {
            is RecentEntry.TrackItem -> "t:" + it.track.id
            is RecentEntry.AlbumItem -> "a:" + it.album.id
            is RecentEntry.ArtistItem -> "r:" + it.artist.id
            is RecentEntry.FolderItem -> "f:" + it.folder.id
        }
    }

    private fun tracks(vararg id: String) = id.map { TrackDto(it) }
    private fun albums(vararg id: String) = id.map { AlbumDto(it) }

    @Test
    fun takesOneOfEachKindPerRoundInKindOrder() {
        val state = FavoritesDto(
            tracks("1", "2", "3"), albums("1"), listOf(ArtistDto("9")), listOf(FolderDto("1", "F"), FolderDto("2", "G")),
        )
        // The first round takes one of each kind, the second finds only tracks and folders left,
        // and the third takes only t:3.
        assertEquals(listOf("t:1", "a:1", "r:9", "f:1", "t:2", "f:2", "t:3"), ids(state))
        assertEquals(listOf("f:1", "f:2"), ids(FavoritesDto(folders = listOf(FolderDto("1", "F"), FolderDto("2", "G")))))
    }

    @Test
    fun dropsRepeatsOfTheSameKindAndIdOnly() {
        // The second t:1 is dropped, while a:1 stays although it shares the id 1.
        assertEquals(listOf("t:1", "a:1", "t:2"), ids(FavoritesDto(tracks("1", "1", "2"), albums("1"))))
    }

    @Test
    fun keepsAtMostEight() {
        val state = FavoritesDto(tracks("1", "2", "3", "4", "5"), albums("1", "2", "3", "4", "5"))
        assertEquals(listOf("t:1", "a:1", "t:2", "a:2", "t:3", "a:3", "t:4", "a:4"), ids(state))
        // The cap of eight also applies when all items are of one kind.
        assertEquals(8, ids(FavoritesDto(tracks(*Array(12) { "$it" }))).size)
    }

    @Test
    fun leavesRadiosOut() {
        assertEquals(emptyList<String>(), ids(FavoritesDto(radios = listOf(FavoriteRadioDto("st-1", "One")))))
    }
}
