package com.minevo.controller.data.dto

import kotlinx.serialization.Serializable

/** The favorites of the signed-in user, by kind. */
@Serializable
data class FavoritesDto(
    val tracks: List<TrackDto> = emptyList(),
    val albums: List<AlbumDto> = emptyList(),
    val artists: List<ArtistDto> = emptyList(),
    val folders: List<FolderDto> = emptyList(),
    val radios: List<FavoriteRadioDto> = emptyList(),
)
