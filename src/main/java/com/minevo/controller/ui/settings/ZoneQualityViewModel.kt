/*
 * Drives a settings screen that edits one zone's audio quality configuration through a single
 * state flow. refresh fetches the transcode formats, the active zone's name and its saved
 * configuration. store then fills the editable draft and a saved baseline built from the raw
 * server data. Every edit goes through edit, which rewrites the draft against the current format
 * list. save sends the draft as a request and stores the reply, and reloadIfClean compares the
 * draft with the baseline so a reload never discards unsaved edits.
 */
package com.minevo.controller.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.data.dto.ZoneQualityDto
import com.minevo.controller.net.ApiError
import com.minevo.controller.ui.toUserMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ZoneQualityViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Starts in the loading state so the screen shows progress before the first refresh finishes.
     */
    private val _state = MutableStateFlow(ZoneQualityState(loading = true))
    val state: StateFlow<ZoneQualityState> = _state.asStateFlow()

    /** 加载可用格式、分区名与已保存的音质配置。 */
    fun load() {
        viewModelScope.launch { refresh() }
    }

    /** 切换模式：转码时保留仍受支持的格式，否则取首个可用格式。 */
    fun setMode(mode: String) = edit { d, formats ->
        if (mode != "transcode") {
            d.copy(mode = "original")
        } else {
            // Example: draft format "mp3" with formats ["opus", "aac"] becomes "opus"; an empty
            // format list gives "".
            val format = d.format.takeIf { it in formats } ?: formats.firstOrNull() ?: ""
            d.copy(mode = "transcode", format = format)
        }
    }

    /** 选目标格式：不受支持时清空；非 opus 清空码率；opus 保留有效码率，否则补首个候选值。 */
    fun setFormat(format: String) = edit { d, formats ->
        when {
            format !in formats -> d.copy(format = "")
            format != "opus" -> d.copy(format = format, maxBitrate = "")
            else -> {
                // A bitrate survives only if it parses as a number, so "" or "abc" falls back to
                // the first BITRATES entry.
                val kept = d.maxBitrate.takeIf { it.toLongOrNull() != null }
                    ?: BITRATES.first()
                d.copy(format = format, maxBitrate = kept)
            }
        }
    }

    /** 设置码率。 */
    fun setBitrate(value: String) = edit { d, _ -> d.copy(maxBitrate = value) }

    /** 设置采样率。 */
    fun setSampleRate(value: String) = edit { d, _ -> d.copy(sampleRate = value) }

    /** 保存当前草稿；失败时写入错误信息。 */
    fun save() {
        // Without an active zone, save returns before busy is set, so nothing is sent.
        val zone = container.prefs.activeZoneId ?: return
        // The snapshot is taken before launching, so edits made after tapping save are not part of
        // this request.
        val s = _state.value
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            try {
                val result = container.api.putZoneQuality(zone, requestOf(s.draft, s.formats))
                _state.update { it.copy(busy = false) }
                store(result)
            } catch (error: ApiError) {
                _state.update { it.copy(busy = false, error = error.toUserMessage()) }
            }
        }
    }

    /**
     * 仅当本地无未保存改动时重新加载。
     * 以保存基线（savedRequest）对照当前草稿判定。
     */
    fun reloadIfClean() {
        val s = _state.value
        // savedRequest stays null until store has run once.
        val basis = s.savedRequest ?: return             // 尚未加载完
        if (requestOf(s.draft, s.formats) != basis) return
        load()
    }

    private fun store(dto: ZoneQualityDto) {
        // store reads the formats already in state, so refresh must publish formats before calling
        // it.
        val formats = _state.value.formats
        _state.update {
            it.copy(
                draft = draftOf(dto, formats),
                savedAt = dto.updatedAt,
                savedRequest = requestOf(rawDraftOf(dto), formats),
            )
        }
    }

    /** 以当前草稿与可用格式改写草稿。 */
    private fun edit(block: (QualityDraft, List<String>) -> QualityDraft) {
        _state.update { it.copy(draft = block(it.draft, it.formats)) }
    }

    private suspend fun refresh() {
        val zone = container.prefs.activeZoneId
        try {
            val formats = container.api.systemInfo().transcodeFormats
            val name = zone?.let { id -> container.api.zones().find { it.id == id }?.name }.orEmpty()
            _state.update { it.copy(loading = false, error = null, formats = formats, zoneName = name) }
            // With no active zone, the draft and baseline are left as they were.
            if (zone != null) store(container.api.zoneQuality(zone))
            _state.update { it.copy(loading = false) }
        } catch (error: ApiError) {
            _state.update { it.copy(loading = false, error = error.toUserMessage()) }
        }
    }
}
