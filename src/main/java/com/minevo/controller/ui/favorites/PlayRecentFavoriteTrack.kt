package com.minevo.controller.ui.favorites

/** Plays a recent favorite track entry right away. */
internal suspend fun playRecentFavoriteTrack(vm: FavoritesViewModel, entry: RecentEntry) {
    // Throws ClassCastException unless entry is a RecentEntry.TrackItem, so callers must check the
    // type first.
    vm.commands.playTrackNow((entry as RecentEntry.TrackItem).track.id, "favorite")
}
