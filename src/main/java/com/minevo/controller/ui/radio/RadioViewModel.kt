/*
 * Backs a radio station browser: a paged list of stations filtered by text, tag, country and
 * minimum bitrate, plus the set of favourite stations and the station tuned in the current zone.
 * Creating it loads tags, countries and favourites in parallel, starts listening for radio.updated
 * events and loads the first page. reload clears paging state and hands over to loadMore, which
 * appends one page per call and decides whether another page exists. Favourite and play toggles
 * change their flow at once and undo the change if the server call fails.
 */
package com.minevo.controller.ui.radio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.RadioStationDto
import com.minevo.controller.net.ApiError
import com.minevo.controller.ui.PlayerCommands
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class RadioViewModel(private val container: AppContainer) : ViewModel() {
    val commands = PlayerCommands(container)
    private var zone: String? = null

    fun setZone(value: String?) {
        zone = value
        // The station from the previous zone no longer applies; the next radio.updated event for
        // the new zone fills it in again.
        _tuned.value = null
    }

    // Filters.
    val query = MutableStateFlow("")
    val tag = MutableStateFlow<String?>(null)
    val country = MutableStateFlow<String?>(null)
    /**
     * An index outside BITRATES falls back to no minimum, because getOrNull yields null.
     */
    val bitrateStep = MutableStateFlow(0) // index into BITRATES
    /**
     * Number of stations loaded so far, sent as the offset of the next page; reload sets it back
     * to zero.
     */
    private var offset = 0L
    private var loadJob: Job? = null

    private val _stations = MutableStateFlow<List<RadioStationDto>>(emptyList())
    val stations = _stations
    private val _tags = MutableStateFlow<List<String>>(emptyList())
    val tags = _tags
    private val _countries = MutableStateFlow<List<String>>(emptyList())
    val countries = _countries
    private val _favorites = MutableStateFlow<Set<String>>(emptySet())
    val favorites = _favorites
    private val _loading = MutableStateFlow(false)
    val loading = _loading
    private val _error = MutableStateFlow<String?>(null)
    val error = _error
    private val _partial = MutableStateFlow(false)
    val partial = _partial
    private val _canLoadMore = MutableStateFlow(true)
    val canLoadMore = _canLoadMore

    /** stationUuid currently playing, driven by `radio.updated`. */
    private val _tuned = MutableStateFlow<String?>(null)
    val tuned = _tuned

    init {
        // Only the first 24 tags are kept, and a failed request leaves the list empty without
        // setting an error.
        viewModelScope.launch { runCatching { container.api.radioTags() }.getOrDefault(emptyList()).take(24).map { it.name }.also { _tags.value = it } }
        viewModelScope.launch { runCatching { container.api.radioCountries() }.getOrDefault(emptyList()).map { it.name }.also { _countries.value = it } }
        viewModelScope.launch {
            _favorites.value = runCatching { container.api.favorites() }.getOrNull()?.radios?.map { it.stationUuid }?.toSet() ?: emptySet()
        }
        viewModelScope.launch {
            container.events.topics.collect { envelope ->
                if (envelope.topic != "radio.updated") return@collect
                val obj = envelope.payload as? JsonObject ?: return@collect
                val zid = obj["zoneId"]?.jsonPrimitive?.contentOrNull
                // Events for other zones are skipped; when both ids are null the event still
                // counts as this zone's.
                if (zid != zone) return@collect
                // A payload without a station clears the tuned station.
                _tuned.value = (obj["station"] as? JsonObject)?.get("stationUuid")?.jsonPrimitive?.contentOrNull
            }
        }
        reload()
    }

    /** Re-query as the filter settles (text debounced 400 ms). */
    fun observeQuery() {
        viewModelScope.launch {
            // The current empty query also passes through after 400 ms, which causes a second
            // reload besides the one in init, and each extra call of observeQuery adds another
            // collector.
            query.debounce(400).collect { reload() }
        }
    }

    fun reload() {
        // A page still loading for the old filters is dropped, so the new filters are asked for now
        // and the old page does not fill the new list.
        loadJob?.cancel()
        // A cancelled job never reaches its own reset of the loading flag, so without this line
        // loadMore would return early and nothing would load.
        _loading.value = false
        offset = 0
        _stations.value = emptyList()
        _canLoadMore.value = true
        _partial.value = false
        loadMore()
    }

    fun loadMore() {
        // Prevents overlapping page requests, and requests after the last page or after a failure.
        if (_loading.value || !_canLoadMore.value) return
        _loading.value = true
        loadJob = viewModelScope.launch {
            // For example, step 2 gives a minimum of 192, while step 0 gives 0, which becomes
            // null, so no minimum is sent.
            val bitrate = BITRATES.getOrNull(bitrateStep.value)?.takeIf { it > 0 }
            val result = runCatching {
                container.api.radioStations(
                    q = query.value.takeIf { it.isNotBlank() },
                    tag = tag.value,
                    country = country.value,
                    bitrateMin = bitrate,
                    offset = offset,
                )
            }
            // A load cancelled by reload leaves the state to the newer one.
            ensureActive()
            _loading.value = false
            result.onSuccess { page ->
                _error.value = null
                _stations.value = _stations.value + page.stations
                offset += page.stations.size
                _partial.value = page.partial
                // Since && binds tighter than ||, a nextOffset alone allows more pages. Otherwise
                // the page must be full and stations must remain: with a total of 25, pages of 10
                // and 10 leave 20 < 25, so paging goes on, and a final page of 5 stops it.
                _canLoadMore.value = page.nextOffset != null || page.stations.size.toLong() == PAGE_SIZE &&
                    _stations.value.size < page.total
            }.onFailure {
                _error.value = it.apiText()
                // After a failure, paging stays stopped until the next reload.
                _canLoadMore.value = false
            }
        }
    }

    /** Optimistic favourite toggle with rollback on failure. */
    fun toggleFavorite(station: RadioStationDto) {
        val wasFav = station.stationUuid in _favorites.value
        val optimistic = _favorites.value.toMutableSet().apply {
            if (wasFav) remove(station.stationUuid) else add(station.stationUuid)
        }
        _favorites.value = optimistic
        viewModelScope.launch {
            val ok = if (wasFav) {
                runCatching { container.api.deleteFavoriteRadio(station.stationUuid) }
            } else {
                runCatching { container.api.putFavoriteRadio(station.stationUuid, station.name, station.codec, station.bitrate, station.favicon) }
            }.isSuccess
            if (!ok) {
                // Reverses only this station on the current set, so changes made by other toggles
                // in the meantime are kept.
                _favorites.value = _favorites.value.toMutableSet().apply {
                    if (wasFav) add(station.stationUuid) else remove(station.stationUuid)
                }
            }
        }
    }

    /** Tune, or untune if it is the one playing. Optimistic on `_tuned`. */
    fun togglePlay(station: RadioStationDto) {
        val wasTuned = _tuned.value == station.stationUuid
        _tuned.value = if (wasTuned) null else station.stationUuid
        viewModelScope.launch {
            val res = if (wasTuned) commands.untuneRadio() else commands.tuneRadio(station)
            // A non-null result undoes the optimistic change made above.
            if (res != null) _tuned.value = if (wasTuned) station.stationUuid else null
        }
    }

    /**
     * An ApiError shows as "code: message"; any other error shows its message, or else its
     * toString.
     */
    private fun Throwable.apiText(): String = (this as? ApiError)?.let { "${it.code}: ${it.message}" } ?: (message ?: toString())

    /** Minimum-bitrate steps; 0 means no limit. */
    companion object {
        val BITRATES = longArrayOf(0, 128, 192, 256, 320, 512, 1024, 1411)
        // Used only to judge whether a returned page was full.
        private const val PAGE_SIZE = 10L
    }
}
