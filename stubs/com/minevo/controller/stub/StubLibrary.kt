// Stand-in for the Minevo music server, for tests and the launcher: library, scans, file system, radio, favorites, playlists.
package com.minevo.controller.stub

import com.minevo.controller.data.dto.*
import java.io.File
import java.time.Instant
import java.util.Base64
import kotlinx.serialization.json.*
import okhttp3.mockwebserver.MockResponse

/** Cursor pages over [all]; the cursor is the base64 of "o:<offset>". */
private inline fun <reified T> page(all: List<T>, c: Call): MockResponse {
    val from = c.q("cursor")?.let { cur ->
        runCatching { String(Base64.getUrlDecoder().decode(cur)).removePrefix("o:").toInt() }.getOrNull()
            ?.takeIf { it in 0..all.size } ?: fail(400, "request.invalid_cursor", "unknown cursor")
    } ?: 0
    val end = minOf(all.size, from + c.int("limit", 50, 1..500))
    val next = if (end < all.size) Base64.getUrlEncoder().withoutPadding().encodeToString("o:$end".toByteArray()) else null
    return ok(PageDto(all.subList(from, end), next))
}

private class DiskScan(val total: Long, val changed: Long, val unreadable: List<File>)

/** What a scan of [p] finds on disk; a path that is not a directory here counts its library tracks. */
private fun StubServer.disk(p: LibraryPathDto): DiskScan {
    val dir = File(p.path)
    if (!dir.isDirectory) return DiskScan(state.folders.values.filter { it.dto.libraryPathId == p.id }.sumOf { it.trackIds.size }.toLong(), 0, emptyList())
    val files = dir.walkTopDown().filter { it.isFile }.take(100_000).toList()
    val since = p.lastScanAt?.let { Instant.parse(it).toEpochMilli() } ?: 0
    return DiskScan(files.size.toLong(), files.count { it.lastModified() > since }.toLong(), files.filter { it.length() == 0L || !it.canRead() })
}

private fun StubServer.pathView(p: LibraryPathDto) = p.copy(rootAccessible = File(p.path).isDirectory, files = disk(p).total)

private fun StubServer.roots() =
    listOf(FsRootDto(fsRoot.absolutePath, fsRoot.name.ifEmpty { "/" }, "local", fsRoot.isDirectory)) +
        state.networkRoots.map { FsRootDto(it, it.trimEnd('/').substringAfterLast('/'), "network", null) }

internal fun StubServer.libraryRoutes(c: Call): MockResponse? {
    val st = state
    fun album() = st.albums[c.a[0]] ?: notFound("album ${c.a[0]}")
    fun folder() = st.folders[c.a[0]] ?: notFound("folder ${c.a[0]}")
    fun path() = st.libraryPaths[c.a[0]] ?: notFound("library path ${c.a[0]}")
    fun playlist() = st.playlists[c.a[0]] ?: notFound("playlist ${c.a[0]}")
    fun libraryChanged(what: String) = push("library.updated", buildJsonObject { put("reason", what) })
    fun playlistDto(p: Playlist) =
        PlaylistDto(p.id, p.name, p.description, p.kind, p.trackIds.size.toLong(), p.trackIds.firstOrNull()?.let { st.tracks[it]?.cover })
    fun playlistDetail(p: Playlist) = PlaylistDetailDto(
        playlistDto(p), p.trackIds.mapIndexed { i, t -> PlaylistItemDto(p.itemIds[i], i + 1L, st.tracks.getValue(t)) },
    )
    fun favKind(): LinkedHashSet<String> {
        val (kind, id) = c.a
        val all = mapOf("track" to st.tracks, "album" to st.albums, "artist" to st.artists, "folder" to st.folders)[kind] ?: bad("unknown kind $kind")
        if (id !in all && c.method != "DELETE") notFound("$kind $id")
        return st.favorites.getValue(kind)
    }
    fun stationCounts(of: (Station) -> List<String>) =
        st.stations.flatMap(of).groupingBy { it }.eachCount().entries.sortedWith(compareBy({ -it.value }, { it.key }))
    return when {
        c.on("GET", "library/artists") -> page(st.artists.values.toList(), c)
        c.on("GET", "library/artists/*") -> ok(st.artists[c.a[0]] ?: notFound("artist ${c.a[0]}"))
        // An artist's albums include those they appear on.
        c.on("GET", "library/albums") -> page(c.q("artistId").let { id ->
            st.albums.values.filter { a -> id == null || a.artistId == id || st.tracks.values.any { it.albumId == a.id && it.artistId == id } }
        }, c)
        c.on("GET", "library/albums/*") -> ok(album())
        c.on("GET", "library/albums/*/tracks") -> album().let { a -> ok(st.tracks.values.filter { it.albumId == a.id }) }
        c.on("GET", "library/tracks") -> page(st.tracks.values.filter { t ->
            c.q("albumId").let { it == null || it == t.albumId } && c.q("artistId").let { it == null || it == t.artistId }
        }, c)
        c.on("GET", "library/tracks/*") -> ok(st.tracks[c.a[0]] ?: notFound("track ${c.a[0]}"))
        c.on("GET", "library/folders") ->
            ok(st.folders.values.filter { it.parentId == null && st.libraryPaths[it.dto.libraryPathId]?.enabled == true }.map { it.dto })
        c.on("GET", "library/folders/*") -> ok(FolderDetailDto(folder().dto))
        c.on("GET", "library/folders/*/subfolders") -> folder().let { f -> ok(st.folders.values.filter { it.parentId == f.dto.id }.map { it.dto }) }
        c.on("GET", "library/folders/*/tracks") -> ok(st.folderTracks(folder().dto.id, c.q("recursive") == "true"))
        c.on("GET", "search") -> {
            val q = c.q("q")?.trim()?.lowercase().orEmpty()
            fun has(s: String?) = q.isNotEmpty() && s?.lowercase()?.contains(q) == true
            ok(SearchDto(
                st.artists.values.filter { has(it.name) }.map(::ArtistHitDto),
                st.albums.values.filter { has(it.title) }.map(::AlbumHitDto),
                st.tracks.values.filter { has(it.title) }.map(::TrackHitDto),
            ))
        }

        c.on("GET", "library/paths") -> ok(st.libraryPaths.values.map { pathView(it) })
        c.on("POST", "library/paths") -> {
            val path = c.str("path").let { if (it.length > 1) it.trimEnd('/', '\\') else it }
            if (!path.startsWith("/") && !path.startsWith("\\\\") && ":" !in path) bad("path must be absolute")
            if (st.libraryPaths.values.any { it.path == path }) fail(409, "library.path_exists", "$path exists")
            val p = LibraryPathDto(st.nextId("lp"), path, addedAt = now())
            st.libraryPaths[p.id] = p
            libraryChanged("paths")
            ok(pathView(p))
        }
        c.on("PATCH", "library/paths/*") -> {
            val enabled = c.obj()["enabled"]?.jsonPrimitive?.booleanOrNull ?: bad("enabled is required")
            val p = path().copy(enabled = enabled).also { st.libraryPaths[it.id] = it }
            libraryChanged("paths")
            ok(pathView(p))
        }
        c.on("DELETE", "library/paths/*") -> {
            st.libraryPaths.remove(path().id)
            libraryChanged("paths")
            done()
        }
        c.on("POST", "library/scan") -> {
            val b = c.obj()
            val pid = b["pathId"]?.jsonPrimitive?.contentOrNull
            st.activeScanId?.let { fail(409, "scan.already_running", "scan $it is running") }
            val paths = if (pid != null) listOf(st.libraryPaths[pid] ?: notFound("library path $pid")) else st.libraryPaths.values.filter { it.enabled }
            if (paths.isEmpty()) fail(409, "scan.nothing_to_scan", "no enabled library path")
            val id = st.nextId("scan")
            val found = paths.map { it to disk(it) }
            val errors = found.flatMap { (p, d) -> if (File(p.path).isDirectory) d.unreadable.map { it.path } else listOf(p.path) }.mapIndexed { i, f ->
                val gone = !File(f).exists()
                ScanErrorDto("$id-e${i + 1}", id, f, if (gone) "inaccessible" else "unreadable", "could not read $f", now(), gone)
            }
            val job = ScanJobDto(
                id, pid, "running", "walking", b["mode"]?.jsonPrimitive?.contentOrNull ?: "quick", pid?.let { paths[0].path }, now(),
                filesChanged = found.sumOf { it.second.changed }, filesTotal = found.sumOf { it.second.total }, errors = errors.size.toLong(),
            )
            paths.forEach { st.libraryPaths[it.id] = it.copy(lastScanStartedAt = job.startedAt) }
            st.scanJobs[id] = job
            st.scanErrors[id] = errors
            st.activeScanId = id
            ok(job)
        }
        // Each read moves the running job on: walking → probing → applying; the read that finishes
        // it answers null, as for no active job.
        c.on("GET", "library/scan/jobs/active") -> {
            val j = st.activeScanId?.let { st.scanJobs[it] } ?: return json(200, "null")
            val next = when (j.phase) {
                "walking" -> j.copy(phase = "probing", filesSeen = j.filesTotal / 2)
                "probing" -> j.copy(phase = "applying", filesSeen = j.filesTotal)
                else -> {
                    st.activeScanId = null
                    val at = now()
                    st.libraryPaths.values.filter { j.libraryPathId == it.id || j.libraryPathId == null && it.enabled }
                        .forEach { st.libraryPaths[it.id] = it.copy(lastScanAt = at) }
                    j.copy(state = "done", phase = "done", finishedAt = at, filesSeen = j.filesTotal, changesDetected = j.filesChanged > 0)
                }
            }
            st.scanJobs[j.id] = next
            if (next.state != "done") return ok(next)
            libraryChanged("scan")
            json(200, "null")
        }
        c.on("GET", "library/scan/jobs/*/errors") -> {
            val errors = st.scanErrors[c.a[0]] ?: notFound("scan job ${c.a[0]}")
            ok(errors.filter { c.q("resolved") == null || (it.resolvedAt != null) == (c.q("resolved") == "true") })
        }

        c.on("GET", "fs/roots") -> ok(FsRootsDto(roots()))
        c.on("GET", "fs/directories") -> {
            val dir = File(c.q("path") ?: bad("path is required")).canonicalFile
            if (dir != fsRoot && !dir.path.startsWith(fsRoot.path + File.separator) || !dir.isDirectory) notFound("directory ${c.q("path")}")
            val subs = dir.listFiles { f -> f.isDirectory && !f.name.startsWith(".") }.orEmpty().sortedBy { it.name }
            ok(FsDirDto(dir.path, subs.map { FsEntryDto(it.path, it.name) }, false))
        }
        c.on("POST", "fs/network") -> {
            val path = c.str("path")
            if (path in st.networkRoots) fail(409, "fs.root_exists", "$path is already a root")
            st.networkRoots += path
            push("fs.updated", buildJsonObject { put("path", path) })
            ok(FsRootsDto(roots()))
        }
        c.on("DELETE", "fs/network") -> {
            val path = c.q("path") ?: bad("path is required")
            if (!st.networkRoots.remove(path)) notFound("network root $path")
            push("fs.updated", buildJsonObject { put("path", path) })
            ok(FsRootsDto(roots()))
        }

        c.on("GET", "library/radio/stations") -> {
            val q = c.q("q")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
            val tag = c.q("tag")?.lowercase()
            val country = c.q("country")?.lowercase()
            val min = c.int("bitrateMin", 0, 0..Int.MAX_VALUE)
            val hits = st.stations.filter { s ->
                val d = s.dto
                (q == null || d.name.lowercase().contains(q) || s.tags.any { it.contains(q) } || d.country.orEmpty().lowercase().contains(q)) &&
                    (tag == null || tag in s.tags) && (country == null || d.country?.lowercase() == country) && d.bitrate >= min
            }.let { l ->
                when (c.q("sort") ?: "votes") {
                    "votes" -> l.sortedByDescending { it.votes }
                    "name" -> l.sortedBy { it.dto.name.lowercase() }
                    else -> bad("sort must be votes or name")
                }
            }
            val offset = c.int("offset", 0, 0..Int.MAX_VALUE)
            val items = hits.drop(offset).take(c.int("limit", 10, 1..100))
            ok(RadioStationsPageDto(items.map { it.dto }, hits.size.toLong(), false, (offset + items.size).toLong().takeIf { it < hits.size }))
        }
        c.on("GET", "library/radio/tags") -> ok(stationCounts { it.tags }.map { RadioTagDto(it.key, it.value.toLong()) })
        c.on("GET", "library/radio/countries") -> ok(stationCounts { listOfNotNull(it.dto.country) }.map { RadioCountryDto(it.key, it.value.toLong()) })

        c.on("GET", "me/favorites") -> st.favorites.let { f ->
            ok(FavoritesDto(
                f["track"]!!.mapNotNull { st.tracks[it] }, f["album"]!!.mapNotNull { st.albums[it] }, f["artist"]!!.mapNotNull { st.artists[it] },
                f["folder"]!!.mapNotNull { st.folders[it]?.dto }, st.favoriteRadios.values.toList(),
            ))
        }
        c.on("PUT", "library/favorites/radio/*") -> {
            val b = c.obj()
            st.favoriteRadios[c.a[0]] = FavoriteRadioDto(
                c.a[0], c.str("label"), b["codec"]?.jsonPrimitive?.contentOrNull.orEmpty(),
                b["bitrate"]?.jsonPrimitive?.longOrNull ?: 0, b["favicon"]?.jsonPrimitive?.contentOrNull, now(),
            )
            done()
        }
        c.on("DELETE", "library/favorites/radio/*") -> { st.favoriteRadios.remove(c.a[0]); done() }
        c.on("PUT", "library/favorites/*/*") -> { favKind().add(c.a[1]); done() }
        c.on("DELETE", "library/favorites/*/*") -> { favKind().remove(c.a[1]); done() }

        c.on("GET", "playlists") -> ok(st.playlists.values.map { playlistDto(it) })
        c.on("GET", "playlists/*") -> ok(playlistDetail(playlist()))
        c.on("POST", "playlists/*/items") -> {
            val p = playlist()
            val ids = c.read<AddPlaylistTracksDto>().trackIds
            ids.firstOrNull { it !in st.tracks }?.let { notFound("track $it") }
            ids.forEach { p.itemIds += st.nextId("pli"); p.trackIds += it }
            ok(playlistDetail(p))
        }
        else -> null
    }
}
