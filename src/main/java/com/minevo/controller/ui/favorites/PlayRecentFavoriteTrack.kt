package com.minevo.controller.ui.favorites

/** Plays a recent favorite track entry right away. */
internal suspend fun playRecentFavoriteTrack(vm: FavoritesViewModel, entry: RecentEntry.TrackItem) {
    vm.commands.playTrackNow(entry.track.id, "favorite")
}
