/*
 * Wraps a track, album, artist or folder in one sealed type, so a recents list can hold any of
 * them and a when over it covers all four.
 */
package com.minevo.controller.ui.favorites

import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.TrackDto

sealed interface RecentEntry {
    data class TrackItem(val track: TrackDto) : RecentEntry
    data class AlbumItem(val album: AlbumDto) : RecentEntry
    data class ArtistItem(val artist: ArtistDto) : RecentEntry
    data class FolderItem(val folder: FolderDto) : RecentEntry
}
