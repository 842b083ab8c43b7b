// Stand-in for the Minevo music server, for tests and the launcher: its in-memory state, seeded from stubs/seed.json.
package com.minevo.controller.stub

import com.minevo.controller.data.dto.*
import com.minevo.controller.net.appJson
import java.io.File
import java.security.SecureRandom
import java.time.*
import java.time.temporal.ChronoUnit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.*

internal fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

class User(val dto: UserDto, var password: String)

/** A login session; [expiresAt] may be moved into the past by a test to get "auth.token_expired". */
class Session(val id: String, val token: String, val user: UserDto, val issuedAt: Instant, var expiresAt: Instant, val clientAgent: String?)

class Station(val dto: RadioStationDto, val tags: List<String>, var votes: Long)

class Folder(var dto: FolderDto, val parentId: String?, val trackIds: List<String>)

/** itemIds[i] is the id of the playlist entry holding trackIds[i]. */
class Playlist(val id: String, val name: String, val description: String?, val kind: String) {
    val itemIds = mutableListOf<String>()
    val trackIds = mutableListOf<String>()
}

class Zone(val id: String, val name: String, val kind: String, val endpointIds: List<String>) {
    val queue = mutableListOf<QueueItemDto>()
    var player = PlayerStateDto()
    var dsp = ZoneDspDto()
    var quality = ZoneQualityDto()
    var radio: RadioStationDto? = null
    /** Last item added with position "next" since the current item last changed. */
    internal var nextAnchor: String? = null
}

@Serializable
private class SeedPlaylist(val id: String, val name: String, val description: String? = null, val kind: String = "user", val tracks: List<String>)

@Serializable
private class SeedZone(
    val id: String, val name: String, val kind: String = "network", val endpoints: List<String>,
    val queue: List<String> = emptyList(), val dsp: ZoneDspDto = ZoneDspDto(), val quality: ZoneQualityDto = ZoneQualityDto(),
)

@Serializable
private class Seed(
    val system: SystemInfoDto, val artists: List<ArtistDto>, val albums: List<AlbumDto>,
    val formats: Map<String, TrackFormatDto>, val tracks: List<JsonArray>, val paths: List<LibraryPathDto>,
    val folders: List<JsonArray>, val playlists: List<SeedPlaylist>, val stations: List<JsonArray>,
    val endpoints: List<EndpointDto>, val outputs: Map<String, List<OutputSettingsDto>>,
    val zones: List<SeedZone>, val presets: List<DspPresetDto>,
)

private fun JsonArray.s(i: Int) = this[i].jsonPrimitive.content
private fun JsonArray.n(i: Int) = this[i].jsonPrimitive.contentOrNull
private fun JsonArray.l(i: Int) = this[i].jsonPrimitive.long

/** Everything the stand-in server holds. Read or change it from tests (under `synchronized(state)` when the server runs). */
class StubState(fsRoot: File, seedFile: File) {
    var system: SystemInfoDto
    val users = mutableListOf<User>()
    /** By token. */
    val sessions = LinkedHashMap<String, Session>()
    val artists = LinkedHashMap<String, ArtistDto>()
    val albums = LinkedHashMap<String, AlbumDto>()
    val tracks = LinkedHashMap<String, TrackDto>()
    val folders = LinkedHashMap<String, Folder>()
    val playlists = LinkedHashMap<String, Playlist>()
    val stations = mutableListOf<Station>()
    /** Cover id to RGB colour of the PNG served at /api/v1/covers/{id}. */
    val covers = HashMap<String, Int>()
    val endpoints = LinkedHashMap<String, EndpointDto>()
    /** Stored output rows by endpoint id. */
    val outputs = LinkedHashMap<String, MutableList<OutputSettingsDto>>()
    val zones = LinkedHashMap<String, Zone>()
    val presets = LinkedHashMap<String, DspPresetDto>()
    val libraryPaths = LinkedHashMap<String, LibraryPathDto>()
    val scanJobs = LinkedHashMap<String, ScanJobDto>()
    val scanErrors = HashMap<String, List<ScanErrorDto>>()
    var activeScanId: String? = null
    val networkRoots = mutableListOf<String>()
    /** Favorited ids by kind: track, album, artist, folder. */
    val favorites = listOf("track", "album", "artist", "folder").associateWith { LinkedHashSet<String>() }
    val favoriteRadios = LinkedHashMap<String, FavoriteRadioDto>()
    private var counter = 100
    private val random = SecureRandom()

    internal fun nextId(prefix: String) = "$prefix-${++counter}"

    internal fun cover(id: String): CoverDto {
        val rgb = (id.hashCode() and 0x7F7F7F) + 0x303030
        covers["cov-$id"] = rgb
        return CoverDto("cov-$id", "/api/v1/covers/cov-$id", 64, 64, "#%06x".format(rgb), "front", "embedded")
    }

    fun addUser(username: String, password: String): User =
        User(UserDto(nextId("u"), username, now()), password).also { users += it }

    /** Opens a session for [user] (what login does) and answers like login. */
    fun openSession(user: User, clientAgent: String? = null): LoginResponseDto {
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        val at = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        val s = Session(nextId("ses"), token, user.dto, at, at + Duration.ofDays(30), clientAgent)
        sessions[token] = s
        return LoginResponseDto(s.id, token, "Bearer", "native", at.toString(), s.expiresAt.toString(), user.dto)
    }

    fun queueItem(t: TrackDto) =
        QueueItemDto(nextId("qi"), t.id, 0, t.title, t.artist, t.album, t.durationMs, t.cover)

    fun renumber(z: Zone) { for (i in z.queue.indices) z.queue[i] = z.queue[i].copy(position = i + 1L) }

    /** A folder's own tracks, then those of its subfolders in order, depth first. */
    fun folderTracks(id: String, recursive: Boolean): List<TrackDto> {
        val f = folders[id] ?: return emptyList()
        val own = f.trackIds.mapNotNull { tracks[it] }
        if (!recursive) return own
        return own + folders.values.filter { it.parentId == id }.flatMap { folderTracks(it.dto.id, true) }
    }

    init {
        val seed = appJson.decodeFromString(Seed.serializer(), seedFile.readText())
        system = seed.system
        val raw = seed.tracks
        for (a in seed.albums) {
            val ts = raw.filter { it.s(2) == a.id }
            albums[a.id] = a.copy(
                artist = seed.artists.first { it.id == a.artistId }.name, discTotal = 1,
                trackCount = ts.size.toLong(), durationMs = ts.sumOf { it.l(5) }, cover = cover(a.id),
            )
        }
        for (r in raw.sortedWith(compareBy({ it.s(2) }, { it.l(4) }))) {
            val al = albums.getValue(r.s(2))
            val ar = seed.artists.first { it.id == r.s(3) }
            tracks[r.s(0)] = TrackDto(
                r.s(0), r.s(1), al.id, al.title, ar.id, ar.name, ar.sentinel, listOf("performer"), r.l(4), 1,
                al.trackCount, 1, r.l(5), mediaFileId = "mf-${r.s(0)}", cover = al.cover, format = seed.formats[r.s(6)],
            )
        }
        for (a in seed.artists) {
            val own = albums.values.filter { it.artistId == a.id }
            val ts = tracks.values.filter { it.artistId == a.id }
            artists[a.id] = a.copy(
                albums = own.size.toLong(), tracks = ts.size.toLong(),
                appearances = ts.map { it.albumId }.distinct().count { albums[it]?.artistId != a.id }.toLong(),
                cover = own.firstOrNull()?.cover,
            )
        }
        for (p in seed.paths) libraryPaths[p.id] = p.copy(path = p.path.replace("\$ROOT", fsRoot.absolutePath))
        val parents = seed.folders.associate { it.s(0) to it.n(2) }
        fun chain(id: String?): List<String> =
            if (id == null || parents[id] == null) emptyList() else chain(parents[id]) + seed.folders.first { it.s(0) == id }.s(1)
        for (f in seed.folders) {
            val id = f.s(0)
            val ids = raw.filter { it.s(7) == id }.map { it.s(0) }
            val rel = chain(id)
            val dto = FolderDto(
                id, f.s(1), f.s(3), rel.joinToString("/"), rel.size.toLong(), ids.size.toLong(),
                ids.sumOf { tracks.getValue(it).durationMs ?: 0 }, seed.folders.count { it.n(2) == id }.toLong(),
            )
            folders[id] = Folder(dto, f.n(2), ids)
        }
        for (f in folders.values) f.dto = f.dto.copy(cover = folderTracks(f.dto.id, true).firstOrNull()?.cover)
        for (p in seed.playlists) playlists[p.id] = Playlist(p.id, p.name, p.description, p.kind).apply {
            p.tracks.forEach { itemIds += nextId("pli"); trackIds += it }
        }
        for (s in seed.stations) stations += Station(
            RadioStationDto(s.s(0), s.s(1), s.s(2), s.l(3), null, s.s(4)),
            s.s(5).split(',').map { it.trim().lowercase() }, s.l(6),
        )
        for (e in seed.endpoints) endpoints[e.id] = e.copy(lastSeenAt = now())
        for ((k, v) in seed.outputs) outputs[k] = v.toMutableList()
        for (p in seed.presets) presets[p.id] = p
        for (sz in seed.zones) zones[sz.id] = Zone(sz.id, sz.name, sz.kind, sz.endpoints).apply {
            dsp = sz.dsp
            quality = sz.quality
            sz.queue.forEach { queue += queueItem(tracks.getValue(it)) }
            renumber(this)
            player = PlayerStateDto(queue.firstOrNull()?.id, 0, if (queue.isEmpty()) "stopped" else "paused")
        }
    }
}
