// Stand-in for the Minevo music server, for tests and the launcher: zones, queue, playback, DSP, radio, quality, outputs.
package com.minevo.controller.stub

import com.minevo.controller.data.dto.*
import com.minevo.controller.net.appJson
import kotlinx.serialization.json.*
import okhttp3.mockwebserver.MockResponse

internal fun StubServer.zoneRoutes(c: Call): MockResponse? {
    val st = state
    fun zone() = st.zones[c.a[0]] ?: notFound("zone ${c.a[0]}")
    fun endpoint() = st.endpoints[c.a[0]] ?: notFound("endpoint ${c.a[0]}")
    return when {
        c.on("GET", "zones") -> ok(st.zones.values.map { zoneDto(it) })
        c.on("GET", "zones/*/queue") -> ok(queueOf(zone()))
        c.on("POST", "zones/*/queue/items") -> enqueue(zone(), c.read())
        c.on("DELETE", "zones/*/queue/items/*") -> removeItem(zone(), c.a[1])
        c.on("DELETE", "zones/*/queue") -> zone().let { z ->
            z.queue.clear()
            setPlayer(z, z.player.copy(currentItemId = null, positionMs = 0, status = "stopped"))
            push("queue.updated", zonePayload(z))
            ok(queueOf(z))
        }
        c.on("POST", "zones/*/playback") -> playback(zone(), c.read())
        c.on("POST", "zones/*/power-off") -> zone().let { z ->
            setPlayer(z, z.player.copy(positionMs = 0, status = "stopped"))
            if (z.radio != null) tune(z, null)
            for (id in z.endpointIds) st.endpoints[id]?.let { st.endpoints[id] = it.copy(state = "off") }
            push("zone.updated", zonePayload(z))
            done()
        }
        c.on("GET", "zones/*/dsp") -> ok(zone().dsp)
        c.on("PUT", "zones/*/dsp") -> putDsp(zone(), c)
        c.on("PUT", "zones/*/radio") -> tune(zone(), c.read<RadioStationDto>().also { if (it.name.isBlank()) bad("name is required") })
        c.on("DELETE", "zones/*/radio") -> tune(zone(), null)
        c.on("GET", "zones/*/quality") -> ok(zone().quality)
        c.on("PUT", "zones/*/quality") -> putQuality(zone(), c.read())
        c.on("GET", "endpoints/*/outputs") -> ok(st.outputs[endpoint().id].orEmpty())
        c.on("PUT", "endpoints/*/outputs") -> putOutput(endpoint(), c.read())
        c.on("GET", "mixer/presets") -> ok(st.presets.values.toList())
        c.on("POST", "mixer/presets") -> {
            val p = DspPresetDto(st.nextId("pr"), c.str("name"), c.obj()["chain"]?.jsonArray ?: bad("chain is required"))
            st.presets[p.id] = p
            ok(p)
        }
        c.on("DELETE", "mixer/presets/*") -> {
            st.presets.remove(c.a[0]) ?: notFound("preset ${c.a[0]}")
            for (z in st.zones.values) if (z.dsp.presetId == c.a[0]) z.dsp = z.dsp.copy(presetId = null)
            done()
        }
        else -> null
    }
}

internal fun StubServer.queueOf(z: Zone) = QueueResponseDto(z.queue.toList(), z.player)

internal fun StubServer.zoneDto(z: Zone) =
    ZoneDto(z.id, z.name, z.kind, z.endpointIds.mapNotNull { state.endpoints[it] }.map { it.copy(arrival = arrival(z, it)) })

/** While playing: the current track's format as it reaches the endpoint (transcoded, or DSD as PCM where unsupported); else the last seen. */
private fun StubServer.arrival(z: Zone, e: EndpointDto): AudioFormatDto? {
    val f = z.queue.firstOrNull { it.id == z.player.currentItemId }?.let { state.tracks[it.trackId]?.format }
    if (z.player.status != "playing" || f == null) return e.arrival
    val pcm = z.quality.mode == "transcode" || e.dsd == null
    if (f.dsd && !pcm) return AudioFormatDto(f.sampleRate ?: 2822400, 1, 2, "dsd")
    return AudioFormatDto(z.quality.sampleRate ?: if (f.dsd) 176400 else f.sampleRate ?: 44100, if (f.dsd) 24 else (f.bitDepth ?: 16).toInt(), 2)
}

/** Sets the player state; pushes "playback.state.updated" on a change. Playing stops the radio and wakes powered-off endpoints. */
private fun StubServer.setPlayer(z: Zone, p: PlayerStateDto) {
    if (p.currentItemId != z.player.currentItemId) z.nextAnchor = null
    val changed = p != z.player
    z.player = p
    if (p.status == "playing") {
        if (z.radio != null) tune(z, null)
        wake(z)
    }
    if (changed) push("playback.state.updated", zonePayload(z))
}

private fun StubServer.wake(z: Zone) {
    val off = z.endpointIds.filter { state.endpoints[it]?.state == "off" }
    off.forEach { state.endpoints[it] = state.endpoints.getValue(it).copy(state = "online") }
    if (off.isNotEmpty()) push("zone.updated", zonePayload(z))
}

private fun StubServer.enqueue(z: Zone, r: EnqueueRequestDto): MockResponse {
    val t = state.tracks[r.trackId] ?: notFound("track ${r.trackId}")
    if (r.position !in listOf("now", "next", "end")) bad("position must be now, next or end")
    if (r.replace == true) {
        z.queue.clear()
        setPlayer(z, z.player.copy(currentItemId = null, positionMs = 0, status = "stopped"))
    }
    val item = state.queueItem(t)
    val cur = z.queue.indexOfFirst { it.id == z.player.currentItemId }
    when (r.position) {
        "now" -> {
            z.queue.add(cur + 1, item)
            setPlayer(z, z.player.copy(currentItemId = item.id, positionMs = 0, status = "playing"))
        }
        // After the current item and after what was already added as "next", so a list keeps its order.
        "next" -> {
            z.queue.add(maxOf(cur, z.queue.indexOfFirst { it.id == z.nextAnchor }) + 1, item)
            z.nextAnchor = item.id
        }
        else -> z.queue.add(item)
    }
    state.renumber(z)
    push("queue.updated", zonePayload(z))
    return ok(queueOf(z))
}

private fun StubServer.removeItem(z: Zone, itemId: String): MockResponse {
    val i = z.queue.indexOfFirst { it.id == itemId }
    if (i < 0) notFound("queue item $itemId")
    z.queue.removeAt(i)
    if (z.player.currentItemId == itemId) {
        val next = z.queue.getOrNull(i)
        setPlayer(z, if (next == null) z.player.copy(currentItemId = null, positionMs = 0, status = "stopped") else z.player.copy(currentItemId = next.id, positionMs = 0))
    }
    state.renumber(z)
    push("queue.updated", zonePayload(z))
    return ok(queueOf(z))
}

private fun StubServer.playback(z: Zone, r: PlaybackRequestDto): MockResponse {
    val p = z.player
    val q = z.queue
    val i = q.indexOfFirst { it.id == p.currentItemId }
    fun need() { if (q.isEmpty()) fail(409, "queue.empty", "the queue is empty") }
    fun at(j: Int) = p.copy(currentItemId = q[j].id, positionMs = 0)
    setPlayer(z, when (r.command) {
        "play" -> {
            need()
            val id = r.itemId ?: p.currentItemId ?: q[0].id
            if (q.none { it.id == id }) notFound("queue item $id")
            p.copy(currentItemId = id, positionMs = if (r.itemId != null) 0 else p.positionMs, status = "playing")
        }
        "pause" -> p.copy(status = if (p.status == "playing") "paused" else p.status)
        "next" -> {
            need()
            when {
                i + 1 < q.size -> at(i + 1)
                p.repeat == "all" -> at(0)
                else -> p.copy(positionMs = 0, status = "stopped")
            }
        }
        "prev" -> {
            need()
            when {
                p.positionMs > 3000 -> p.copy(positionMs = 0)
                i > 0 -> at(i - 1)
                p.repeat == "all" -> at(q.size - 1)
                else -> p.copy(positionMs = 0)
            }
        }
        "seek" -> {
            val cur = q.getOrNull(i) ?: fail(409, "queue.empty", "nothing is current")
            val pos = r.positionMs?.takeIf { it >= 0 } ?: bad("positionMs must be >= 0")
            p.copy(positionMs = minOf(pos, cur.durationMs ?: pos))
        }
        "shuffle" -> p.copy(shuffle = r.shuffle ?: bad("shuffle is required"))
        "repeat" -> p.copy(repeat = r.mode?.takeIf { it in listOf("off", "all", "one") } ?: bad("mode must be off, all or one"))
        else -> bad("unknown command ${r.command}")
    })
    return ok(z.player)
}

/** Tunes the zone to [station] (null: off); a playing queue is paused. Pushes "radio.updated". */
private fun StubServer.tune(z: Zone, station: RadioStationDto?): MockResponse {
    z.radio = station
    if (station != null) {
        if (z.player.status == "playing") setPlayer(z, z.player.copy(status = "paused"))
        wake(z)
    }
    push("radio.updated", buildJsonObject {
        put("zoneId", z.id)
        put("station", station?.let { J.encodeToJsonElement(it) } ?: JsonNull)
    })
    return done()
}

private fun StubServer.putDsp(z: Zone, c: Call): MockResponse {
    val b = c.obj()
    val d = z.dsp
    val volume = b["volume"]?.let { it.jsonPrimitive.floatOrNull ?: bad("volume must be a number") } ?: d.volume
    if (volume !in 0f..1f) bad("volume must be within 0..1")
    val norm = b["normalization"]?.let { appJson.decodeFromJsonElement(NormalizationPolicyDto.serializer(), it) } ?: d.normalization
    if (norm.mode !in listOf("off", "track", "album")) bad("normalization mode must be off, track or album")
    z.dsp = ZoneDspDto(
        b["enabled"]?.let { it.jsonPrimitive.booleanOrNull ?: bad("enabled must be a boolean") } ?: d.enabled,
        if ("presetId" in b) b["presetId"]!!.jsonPrimitive.contentOrNull else d.presetId,
        b["chain"]?.jsonArray ?: d.chain, volume, norm, now(),
    )
    push("zone.updated", zonePayload(z))
    return ok(z.dsp)
}

private fun StubServer.putQuality(z: Zone, r: ZoneQualityRequestDto): MockResponse {
    z.quality = when (r.mode) {
        "original" -> ZoneQualityDto("original", updatedAt = now())
        "transcode" -> {
            if (r.format !in state.system.transcodeFormats) bad("format must be one of ${state.system.transcodeFormats}")
            if ((r.maxBitrate ?: 1) <= 0 || (r.sampleRate ?: 1) <= 0) bad("maxBitrate and sampleRate must be positive")
            ZoneQualityDto("transcode", r.format, r.maxBitrate, r.sampleRate, now())
        }
        else -> bad("mode must be original or transcode")
    }
    push("zone.updated", zonePayload(z))
    return ok(z.quality)
}

private fun StubServer.putOutput(e: EndpointDto, r: SetOutputSettingsDto): MockResponse {
    val out = e.outputs.firstOrNull { "${it.api}:${it.name}" == r.device }
    if (out == null && r.device.isNotEmpty()) notFound("device ${r.device}")
    if (out == null && r.activate) bad("only a declared device can be activated")
    val s = state.system
    if (r.mode != null && out != null && r.mode !in out.openModes || r.dsd != null && (r.dsd !in s.dsdModes || out != null && r.dsd !in out.dsdStrategies) ||
        r.upsample.let { it != null && (it.hz !in s.upsampleRates || it.filter !in s.upsampleFilters) } ||
        r.dsdUpsample.let { it != null && (it.hz !in s.dsdUpsampleRates || it.filter !in s.dsdUpsampleFilters) } ||
        r.pcmToDsd.let { it != null && (it.order !in s.dsdConvertOrders || it.filter !in s.dsdUpsampleFilters) } ||
        r.volumeMode != null && r.volumeMode !in listOf("hardware", "software", "none")
    ) bad("a setting is not supported by the server or device")
    val rows = state.outputs.getOrPut(e.id) { mutableListOf() }
    val old = rows.indexOfFirst { it.device == r.device }
    val row = OutputSettingsDto(
        r.device, r.mode, r.dsd, r.upsample, r.dsdUpsample, r.pcmToDsd, r.volumeMode, r.label,
        r.activate || old >= 0 && rows[old].isActive,
    )
    if (r.activate) rows.replaceAll { it.copy(isActive = false) }
    if (old >= 0) rows[old] = row else rows += row
    push("endpoint.updated", buildJsonObject { put("endpointId", e.id) })
    return ok(row)
}
