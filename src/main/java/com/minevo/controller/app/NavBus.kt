/*
 * Passes navigation requests from screens to whatever collects routes, as route strings such as
 * "album/<id>". Emitting never suspends. With no collector and no replay, a route is simply lost.
 */
package com.minevo.controller.app

import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.PlaylistDto
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Routes asked for by screens that hold no navigator; the root scaffold navigates to them. */
class NavBus {
    /**
     * With four spare slots and DROP_OLDEST, tryEmit always succeeds. A burst of more than four
     * pending routes drops the earliest ones and keeps the newest.
     */
    private val routesMutable = MutableSharedFlow<String>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val routes: SharedFlow<String> = routesMutable.asSharedFlow()

    /**
     * Returns tryEmit's result, which is always true with this buffer. openPlaylist returns false
     * instead.
     */
    fun openFolder(folder: FolderDto) = routesMutable.tryEmit("folder/${folder.id}")

    fun openAlbum(album: AlbumDto) = routesMutable.tryEmit("album/${album.id}")

    fun openArtist(artist: ArtistDto) = routesMutable.tryEmit("artist/${artist.id}")

    /** A playlist has no screen of its own, so there is no route to open. */
    @Suppress("UNUSED_PARAMETER")
    fun openPlaylist(playlist: PlaylistDto) = false
}
