package com.minevo.controller.ui

import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.PlaybackRequestDto
import com.minevo.controller.data.dto.RadioStationDto

/**
 * Плеерные команды для активной зоны.
 *
 * Каждая команда берёт текущую зону из prefs. Ошибку команда возвращает
 * (или null при успехе) — вызывающий экран сам решает, как её показать.
 */
class PlayerCommands(private val container: AppContainer) {

    fun zoneId(): String? = container.prefs.activeZoneId

    /**
     * A null isPlaying counts as not playing, so "play" is sent.
     */
    suspend fun togglePlay(isPlaying: Boolean?) =
        command { PlaybackRequestDto(command = if (isPlaying == true) "pause" else "play") }

    suspend fun next() = command { PlaybackRequestDto(command = "next") }

    suspend fun prev() = command { PlaybackRequestDto(command = "prev") }

    suspend fun seek(positionMs: Long) =
        command { PlaybackRequestDto(command = "seek", positionMs = positionMs) }

    suspend fun setShuffle(on: Boolean) =
        command { PlaybackRequestDto(command = "shuffle", shuffle = on) }

    suspend fun setRepeat(mode: String) =
        command { PlaybackRequestDto(command = "repeat", mode = mode) }

    /** Начать воспроизведение с указанного элемента очереди. */
    suspend fun playItem(itemId: String) =
        command { PlaybackRequestDto(command = "play", itemId = itemId) }

    /** Поставить трек в очередь с воспроизведением прямо сейчас. */
    suspend fun playTrackNow(trackId: String, source: String): Throwable? {
        val zone = zoneId() ?: return IllegalStateException("зона не выбрана")
        val failed = runCatching { container.api.enqueue(zone, trackId, "now", source) }.exceptionOrNull()
        // Marked whether or not the enqueue failed.
        container.markMutation()
        return failed
    }

    /**
     * Воспроизвести список: trackIds.first() — сразу, с очисткой прежней
     * очереди, остальные встают по порядку как «next». Симметрично
     * [playTrackNow], только список, а не один трек.
     */
    suspend fun playList(trackIds: List<String>, source: String): Throwable? {
        // An empty list returns success before the zone check and marks no mutation.
        if (trackIds.isEmpty()) return null
        val zone = zoneId() ?: return IllegalStateException("зона не выбрана")
        // Requests are sent one at a time. If one fails, the tracks already enqueued stay queued
        // and the rest are skipped. The mutation is still marked before the error is returned.
        runCatching {
            // replace — только первым запросом, ровно один раз,
            // не на каждый трек.
            container.api.enqueue(zone, trackIds.first(), "now", source, replace = true)
            // For [a, b, c], a goes in as "now", then b and c are sent as "next" in list order.
            trackIds.drop(1).forEach { id ->
                container.api.enqueue(zone, id, "next", source)
            }
        }.onFailure { container.markMutation(); return it }
        container.markMutation()
        return null
    }

    /** Включить радиостанцию на активной зоне. */
    suspend fun tuneRadio(station: RadioStationDto): Throwable? {
        val zone = zoneId() ?: return IllegalStateException("зона не выбрана")
        return runCatching { container.api.putZoneRadio(zone, station) }.exceptionOrNull()
    }

    /** Выключить радио на активной зоне. */
    suspend fun untuneRadio(): Throwable? {
        val zone = zoneId() ?: return IllegalStateException("зона не выбрана")
        return runCatching { container.api.deleteZoneRadio(zone) }.exceptionOrNull()
    }

    /** Убрать элемент из очереди активной зоны. */
    suspend fun removeItem(itemId: String): Throwable? {
        val zone = zoneId() ?: return IllegalStateException("зона не выбрана")
        val failed = runCatching { container.api.removeQueueItem(zone, itemId) }.exceptionOrNull()
        container.markMutation()
        return failed
    }

    /** Очистить всю очередь с плеера. */
    suspend fun clearQueue(): Throwable? {
        val zone = zoneId() ?: return IllegalStateException("зона не выбрана")
        val failed = runCatching { container.api.clearQueue(zone) }.exceptionOrNull()
        container.markMutation()
        return failed
    }

    /**
     * Shared path for playback actions. The zone is read fresh on every call, so a zone switch
     * applies from the next command. build() runs inside runCatching, so an exception it throws is
     * returned like a request error.
     */
    private suspend fun command(build: () -> PlaybackRequestDto): Throwable? {
        val zone = zoneId() ?: return IllegalStateException("зона не выбрана")
        val failed = runCatching {
            container.api.playback(zone, build())
        }.exceptionOrNull()
        // Runs on success and failure alike; only a missing zone skips it.
        container.markMutation()
        return failed
    }
}
