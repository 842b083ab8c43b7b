/*
 * Maps each server endpoint to one suspend function that builds a path, an optional query map and
 * an optional JSON body, passes them to ApiClient, and decodes the returned text with appJson into
 * DTOs. Ids are placed straight into the path; nullable filters go through queryOf, which drops
 * nulls. Bodies come from three sources: jsonBody for a few scalar fields, DTO serializers for
 * typed requests, and buildJsonObject where fields are added only under conditions. The class
 * holds no state beyond the client, so calls are independent; login and setup share postAuth and
 * are sent with anonymous = true.
 */
package com.minevo.controller.net

import com.minevo.controller.data.dto.AddPlaylistTracksDto
import com.minevo.controller.data.dto.AlbumDto
import com.minevo.controller.data.dto.AnnotationDto
import com.minevo.controller.data.dto.ArtistDto
import com.minevo.controller.data.dto.DspPresetDto
import com.minevo.controller.data.dto.EnqueueRequestDto
import com.minevo.controller.data.dto.FavoritesDto
import com.minevo.controller.data.dto.FolderDetailDto
import com.minevo.controller.data.dto.FolderDto
import com.minevo.controller.data.dto.FsDirDto
import com.minevo.controller.data.dto.FsRootDto
import com.minevo.controller.data.dto.FsRootsDto
import com.minevo.controller.data.dto.LibraryPathDto
import com.minevo.controller.data.dto.LoginRequestDto
import com.minevo.controller.data.dto.LoginResponseDto
import com.minevo.controller.data.dto.NormalizationPolicyDto
import com.minevo.controller.data.dto.OutputSettingsDto
import com.minevo.controller.data.dto.PageDto
import com.minevo.controller.data.dto.PlaybackRequestDto
import com.minevo.controller.data.dto.PlaylistDetailDto
import com.minevo.controller.data.dto.PlaylistDto
import com.minevo.controller.data.dto.QueueResponseDto
import com.minevo.controller.data.dto.RadioCountryDto
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.data.dto.RadioStationsPageDto
import com.minevo.controller.data.dto.RadioTagDto
import com.minevo.controller.data.dto.ScanErrorDto
import com.minevo.controller.data.dto.ScanJobDto
import com.minevo.controller.data.dto.SearchDto
import com.minevo.controller.data.dto.SessionResponseDto
import com.minevo.controller.data.dto.SetOutputSettingsDto
import com.minevo.controller.data.dto.SystemInfoDto
import com.minevo.controller.data.dto.TrackDto
import com.minevo.controller.data.dto.ZoneDspDto
import com.minevo.controller.data.dto.ZoneDto
import com.minevo.controller.data.dto.ZoneQualityDto
import com.minevo.controller.data.dto.ZoneQualityRequestDto

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Typed wrapper over the Minevo REST API: one function per endpoint, JSON via [ApiClient].
 */
class MinevoApi(private val client: ApiClient) {

    /**
     * Returns the raw response text without decoding, and is sent with anonymous = true.
     */
    suspend fun health(): String = client.get("/health", anonymous = true)

    /**
     * Like health it is sent anonymous, but the body is decoded into SystemInfoDto.
     */
    suspend fun systemInfo(): SystemInfoDto =
        client.get("/api/v1/system/info", anonymous = true).decode()

    // Auth.
    suspend fun login(username: String, password: String): LoginResponseDto =
        postAuth("/api/v1/auth/login", username, password)

    /**
     * Shares postAuth with login, so the request body is identical and only the path differs.
     */
    suspend fun setup(username: String, password: String): LoginResponseDto =
        postAuth("/api/v1/auth/setup", username, password)

    /**
     * No anonymous flag is passed, so the client's default is used.
     */
    suspend fun session(): SessionResponseDto =
        client.get("/api/v1/auth/session").decode()

    /**
     * The response text is ignored.
     */
    suspend fun logout() {
        client.post("/api/v1/auth/logout")
    }

    // Zones / queue.
    suspend fun zones(): List<ZoneDto> = client.get("/api/v1/zones").decode()

    /**
     * zoneId is interpolated into the path as given; the same holds for every id parameter below.
     */
    suspend fun queue(zoneId: String): QueueResponseDto =
        client.get("/api/v1/zones/$zoneId/queue").decode()

    // Library browsing (cursor pagination where applicable; folders are plain lists).
    suspend fun artistsPage(cursor: String?, limit: Long = 50): PageDto<ArtistDto> =
        client.get("/api/v1/library/artists", query = queryOf("cursor" to cursor, "limit" to limit)).decode()

    /**
     * Returns a single artist decoded from the response.
     */
    suspend fun artist(id: String): ArtistDto =
        client.get("/api/v1/library/artists/$id").decode()

    /**
     * Because queryOf drops null entries, albumsPage() with no arguments sends only limit=50,
     * while albumsPage("a1", "c2") sends artistId=a1, cursor=c2 and limit=50.
     */
    suspend fun albumsPage(artistId: String? = null, cursor: String? = null, limit: Long = 50): PageDto<AlbumDto> =
        client.get(
            "/api/v1/library/albums",
            query = queryOf("artistId" to artistId, "cursor" to cursor, "limit" to limit),
        ).decode()

    suspend fun album(id: String): AlbumDto =
        client.get("/api/v1/library/albums/$id").decode()

    /**
     * Returns a plain list, with no cursor or limit.
     */
    suspend fun albumTracks(id: String): List<TrackDto> =
        client.get("/api/v1/library/albums/$id/tracks").decode()

    /**
     * For example, tracksPage(albumId = "x") sends albumId=x and limit=50; artistId and cursor are
     * left out.
     */
    suspend fun tracksPage(
        albumId: String? = null,
        artistId: String? = null,
        cursor: String? = null,
        limit: Long = 50,
    ): PageDto<TrackDto> =
        client.get(
            "/api/v1/library/tracks",
            query = queryOf("albumId" to albumId, "artistId" to artistId, "cursor" to cursor, "limit" to limit),
        ).decode()

    /**
     * Returns a single track decoded from the response.
     */
    suspend fun track(id: String): TrackDto =
        client.get("/api/v1/library/tracks/$id").decode()

    /**
     * Returns the top-level folders as a plain list, not a page.
     */
    suspend fun foldersRoot(): List<FolderDto> =
        client.get("/api/v1/library/folders").decode()

    /**
     * The response is decoded as FolderDetailDto and only its folder field is returned; any other
     * fields are discarded.
     */
    suspend fun folder(id: String): FolderDto =
        client.get("/api/v1/library/folders/$id").decode<FolderDetailDto>().folder

    /**
     * Returns the child folders of the given folder as a plain list.
     */
    suspend fun folderSubfolders(id: String): List<FolderDto> =
        client.get("/api/v1/library/folders/$id/subfolders").decode()

    /**
     * recursive is never null, so it is always sent, as "true" or "false" through toString.
     */
    suspend fun folderTracks(id: String, recursive: Boolean = false): List<TrackDto> =
        client.get("/api/v1/library/folders/$id/tracks", query = queryOf("recursive" to recursive)).decode()

    /**
     * q is non-null, so the query always carries q, even when it is blank.
     */
    suspend fun search(q: String): SearchDto =
        client.get("/api/v1/search", query = queryOf("q" to q)).decode()

    // Library paths.
    suspend fun libraryPaths(): List<LibraryPathDto> =
        client.get("/api/v1/library/paths").decode()

    /**
     * jsonBody produces {"path":"<path>"}, and the created entry is decoded from the reply.
     */
    suspend fun addLibraryPath(path: String): LibraryPathDto =
        client.post("/api/v1/library/paths", body = jsonBody("path" to path)).decode()

    /**
     * jsonBody keeps the Boolean as a JSON literal, so the body is {"enabled":true} or
     * {"enabled":false}, not a string.
     */
    suspend fun setLibraryPathEnabled(id: String, enabled: Boolean): LibraryPathDto =
        client.patch("/api/v1/library/paths/$id", body = jsonBody("enabled" to enabled)).decode()

    /**
     * The response text is ignored.
     */
    suspend fun removeLibraryPath(id: String) {
        client.delete("/api/v1/library/paths/$id")
    }

    // Scans.
    suspend fun startScan(mode: String, pathId: String? = null): ScanJobDto =
        client.post("/api/v1/library/scan", body = jsonBody("mode" to mode, "pathId" to pathId)).decode()

    /**
     * decodeOrNull turns a blank body or the literal null into a Kotlin null; any other body is
     * decoded as a ScanJobDto.
     */
    suspend fun activeScanJob(): ScanJobDto? =
        client.get("/api/v1/library/scan/jobs/active").decodeOrNull()

    /**
     * resolved is passed as the string "false", so the query always carries resolved=false.
     */
    suspend fun scanJobErrors(jobId: String): List<ScanErrorDto> =
        client.get("/api/v1/library/scan/jobs/$jobId/errors", query = queryOf("resolved" to "false")).decode()

    // File browser / network roots. The path is sent as a query param.
    suspend fun fsRoots(): List<FsRootDto> =
        client.get("/api/v1/fs/roots").decode<FsRootsDto>().roots

    /**
     * The path is sent as a query parameter rather than as part of the URL path.
     */
    suspend fun fsDirectory(path: String): FsDirDto =
        client.get("/api/v1/fs/directories", query = queryOf("path" to path)).decode()

    /**
     * The reply is the whole FsRootsDto wrapper; only its roots list is returned.
     */
    suspend fun addNetworkRoot(path: String): List<FsRootDto> =
        client.post("/api/v1/fs/network", body = jsonBody("path" to path)).decode<FsRootsDto>().roots

    /**
     * DELETE carries the path in the query, with no body, and returns the roots list unwrapped
     * from FsRootsDto.
     */
    suspend fun removeNetworkRoot(path: String): List<FsRootDto> =
        client.delete("/api/v1/fs/network", query = queryOf("path" to path)).decode<FsRootsDto>().roots

    // Radio catalogue.
    suspend fun radioStations(
        q: String?,
        tag: String?,
        country: String? = null,
        sort: String? = "votes",
        bitrateMin: Long? = null,
        offset: Long,
        limit: Long = 10,
    ): RadioStationsPageDto =
        client.get(
            "/api/v1/library/radio/stations",
            query = queryOf(
                "q" to q, "tag" to tag, "country" to country, "sort" to sort,
                "bitrateMin" to bitrateMin, "offset" to offset, "limit" to limit,
            ),
        ).decode()

    /**
     * Returns the radio tags as a plain list.
     */
    suspend fun radioTags(): List<RadioTagDto> =
        client.get("/api/v1/library/radio/tags").decode()

    /**
     * Returns the radio countries as a plain list.
     */
    suspend fun radioCountries(): List<RadioCountryDto> =
        client.get("/api/v1/library/radio/countries").decode()

    // Favorites and playlists.
    suspend fun favorites(): FavoritesDto =
        client.get("/api/v1/me/favorites").decode()

    /**
     * Returns the playlists as a plain list.
     */
    suspend fun playlists(): List<PlaylistDto> =
        client.get("/api/v1/playlists").decode()

    /**
     * Returns one playlist decoded as PlaylistDetailDto.
     */
    suspend fun playlist(id: String): PlaylistDetailDto =
        client.get("/api/v1/playlists/$id").decode()

    // Item annotations + mutations.
    suspend fun annotation(kind: String, id: String): AnnotationDto =
        client.get("/api/v1/library/annotations/$kind/$id").decode()

    /**
     * Both kind and id go in the path; the body is the literal empty object "{}".
     */
    suspend fun putFavorite(kind: String, id: String) {
        client.put("/api/v1/library/favorites/$kind/$id", body = "{}")
    }

    /**
     * Removes the favorite for the same kind/id path that putFavorite sets; the response is
     * ignored.
     */
    suspend fun deleteFavorite(kind: String, id: String) {
        client.delete("/api/v1/library/favorites/$kind/$id")
    }

    // Appends tracks to a playlist.
    suspend fun addPlaylistTracks(playlistId: String, trackIds: List<String>) {
        // The id list is wrapped in AddPlaylistTracksDto, so order and any duplicates pass through
        // as given; the response is ignored.
        client.post(
            "/api/v1/playlists/$playlistId/items",
            body = appJson.encodeToString(AddPlaylistTracksDto.serializer(), AddPlaylistTracksDto(trackIds)),
        )
    }

    /** Favorite a radio station by its uuid. */
    suspend fun putFavoriteRadio(uuid: String, label: String, codec: String, bitrate: Long, favicon: String?) {
        // bitrate is written as a JSON number; favicon is left out entirely when null instead of
        // being sent as null.
        val body = buildJsonObject {
            put("label", label)
            put("codec", codec)
            put("bitrate", bitrate)
            if (favicon != null) put("favicon", favicon)
        }
        // The station uuid goes in the path and the display metadata in the body.
        client.put("/api/v1/library/favorites/radio/$uuid", body = appJson.encodeToString(JsonObject.serializer(), body))
    }

    /**
     * Removes the radio favorite by uuid, with no body.
     */
    suspend fun deleteFavoriteRadio(uuid: String) {
        client.delete("/api/v1/library/favorites/radio/$uuid")
    }

    // DSP. The chain is kept opaque (JsonElement).
    /** The zone DSP state (preset, chain, volume, normalization). */
    suspend fun zoneDsp(zoneId: String): ZoneDspDto =
        client.get("/api/v1/zones/$zoneId/dsp").decode()

    /** Send the full zone DSP state; unset fields default to those of [dsp]. */
    suspend fun putZoneDsp(
        zoneId: String,
        dsp: ZoneDspDto,
        enabled: Boolean = dsp.enabled,
        chain: List<JsonElement> = dsp.chain,
        presetId: String? = dsp.presetId,
        volume: Float? = null,
        normalization: NormalizationPolicyDto? = null,
    ): ZoneDspDto {
        // presetId is always written, as JSON null when it is null; volume and normalization are
        // left out when null.
        val body = buildJsonObject {
            put("enabled", enabled)
            put("presetId", presetId)
            // Chain elements are copied in list order as opaque JsonElements, with no checks.
            putJsonArray("chain") { chain.forEach { add(it) } }
            if (volume != null) put("volume", volume)
            // When given, normalization is nested as an object with mode and preAmpDb.
            if (normalization != null) putJsonObject("normalization") {
                put("mode", normalization.mode)
                put("preAmpDb", normalization.preAmpDb)
            }
        }
        // The reply is decoded as the zone's DSP state after the update.
        return client.put("/api/v1/zones/$zoneId/dsp", body = appJson.encodeToString(JsonObject.serializer(), body)).decode()
    }

    /** Update ONLY the DSP output volume. */
    suspend fun putZoneDspVolume(zoneId: String, dsp: ZoneDspDto, volume: Float): ZoneDspDto =
        putZoneDsp(zoneId, dsp, volume = volume)

    // Mixer presets.
    suspend fun dspPresets(): List<DspPresetDto> =
        client.get("/api/v1/mixer/presets").decode()

    /**
     * Builds {"name":..., "chain":[...]} with the chain copied in order, and decodes the created
     * preset from the reply.
     */
    suspend fun createDspPreset(name: String, chain: List<JsonElement>): DspPresetDto {
        val body = buildJsonObject {
            put("name", name)
            putJsonArray("chain") { chain.forEach { add(it) } }
        }
        return client.post("/api/v1/mixer/presets", body = appJson.encodeToString(JsonObject.serializer(), body)).decode()
    }

    /**
     * Deletes the preset by id; the response is ignored.
     */
    suspend fun deleteDspPreset(id: String) {
        client.delete("/api/v1/mixer/presets/$id")
    }

    // Zone radio.
    suspend fun putZoneRadio(zoneId: String, station: RadioStationDto) {
        // The body is passed by position rather than by name, and the whole RadioStationDto is
        // serialized.
        client.put("/api/v1/zones/$zoneId/radio", appJson.encodeToString(RadioStationDto.serializer(), station))
    }

    /**
     * Clears the zone radio with a DELETE and no body.
     */
    suspend fun deleteZoneRadio(zoneId: String) {
        client.delete("/api/v1/zones/$zoneId/radio")
    }

    /** Power off a zone. */
    suspend fun powerOffZone(zoneId: String) {
        // POST with no body; the response is ignored.
        client.post("/api/v1/zones/$zoneId/power-off")
    }

    // Audio quality and endpoint outputs.
    suspend fun zoneQuality(zoneId: String): ZoneQualityDto =
        client.get("/api/v1/zones/$zoneId/quality").decode()

    /**
     * The request DTO is serialized as is, and the reply is decoded as the zone's quality
     * settings.
     */
    suspend fun putZoneQuality(zoneId: String, request: ZoneQualityRequestDto): ZoneQualityDto =
        client.put(
            "/api/v1/zones/$zoneId/quality",
            body = appJson.encodeToString(ZoneQualityRequestDto.serializer(), request),
        ).decode()

    /**
     * Returns the endpoint's output settings as a list.
     */
    suspend fun endpointOutputs(endpointId: String): List<OutputSettingsDto> =
        client.get("/api/v1/endpoints/$endpointId/outputs").decode()

    /**
     * Sends a single SetOutputSettingsDto to the endpoint's outputs path and decodes one
     * OutputSettingsDto from the reply.
     */
    suspend fun putEndpointOutput(endpointId: String, request: SetOutputSettingsDto): OutputSettingsDto =
        client.put(
            "/api/v1/endpoints/$endpointId/outputs",
            body = appJson.encodeToString(SetOutputSettingsDto.serializer(), request),
        ).decode()

    // Playback / queue.
    suspend fun playback(zoneId: String, command: PlaybackRequestDto) {
        // The command DTO is serialized as is; the response is ignored.
        client.post("/api/v1/zones/$zoneId/playback", body = appJson.encodeToString(PlaybackRequestDto.serializer(), command))
    }

    /**
     * The parameter order differs from the constructor order (trackId, position, replace, source),
     * so named arguments are the safer choice when changing this; replace defaults to null.
     */
    suspend fun enqueue(zoneId: String, trackId: String, position: String, source: String, replace: Boolean? = null) {
        client.post(
            "/api/v1/zones/$zoneId/queue/items",
            body = appJson.encodeToString(
                EnqueueRequestDto.serializer(),
                EnqueueRequestDto(trackId, position, replace, source),
            ),
        )
    }

    /**
     * Removes one queue item by id; the response is ignored.
     */
    suspend fun removeQueueItem(zoneId: String, itemId: String) {
        client.delete("/api/v1/zones/$zoneId/queue/items/$itemId")
    }

    /**
     * Deletes the whole queue of the zone.
     */
    suspend fun clearQueue(zoneId: String) {
        client.delete("/api/v1/zones/$zoneId/queue")
    }

    // --- builders ---

    /** Query params, omitting null values and rendering others as strings. */
    private fun queryOf(vararg pairs: Pair<String, Any?>): Map<String, String> =
        pairs.filter { it.second != null }.associate { it.first to it.second.toString() }

    /** A tiny request body from scalar pairs: null/Boolean literal, else a JSON string. */
    private fun jsonBody(vararg pairs: Pair<String, Any?>): String {
        // Anything that is neither null nor Boolean becomes a JSON string, so a number such as 5
        // is sent as "5". A null becomes JSON null, so startScan("full") sends
        // {"mode":"full","pathId":null}.
        val obj = buildJsonObject {
            for ((key, value) in pairs) {
                when (value) {
                    null -> put(key, JsonNull)
                    is Boolean -> put(key, value)
                    else -> put(key, value.toString())
                }
            }
        }
        // Encodes with the shared appJson instance, the same one used for decoding.
        return appJson.encodeToString(JsonObject.serializer(), obj)
    }

    // --- shared helpers ---

    private suspend fun postAuth(path: String, username: String, password: String): LoginResponseDto {
        // Every login and setup body carries CLIENT_AGENT as clientAgent next to the credentials.
        val body = appJson.encodeToString(
            LoginRequestDto.serializer(),
            LoginRequestDto(username = username, password = password, clientAgent = CLIENT_AGENT),
        )
        // Login and setup go out anonymous, like health and systemInfo. Most other calls leave it
        // at the client's default.
        return client.post(path, body = body, anonymous = true).decode()
    }

    /**
     * The target type comes from the reified T at the call site; decodeFromString throws when the
     * text does not match T.
     */
    private inline fun <reified T> String.decode(): T = appJson.decodeFromString<T>(this)

    /**
     * Only a blank body or the exact text null yields null without parsing; any other text is
     * decoded as a nullable T.
     */
    private inline fun <reified T> String.decodeOrNull(): T? =
        if (isBlank() || this == "null") null else appJson.decodeFromString<T?>(this)

    /**
     * Holds the constant identifier that postAuth puts into clientAgent.
     */
    companion object {
        // The only use in the code shown is as clientAgent in postAuth.
        const val CLIENT_AGENT = "minevo-android/0.0.1"
    }
}
