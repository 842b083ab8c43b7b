package com.minevo.controller.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.minevo.controller.app.AppContainer
import com.minevo.controller.net.ApiError
import com.minevo.controller.ui.toUserMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MediaLibraryViewModel(private val container: AppContainer) : ViewModel() {
    // Loading until the first refresh answers, so the empty-list message waits for the paths.
    private val stateMutable = MutableStateFlow(MediaLibraryState(loading = true))
    val state: StateFlow<MediaLibraryState> = stateMutable.asStateFlow()

    fun load() {
        viewModelScope.launch { refresh() }
    }

    fun poll() {
        viewModelScope.launch {
            // A failed request also gives null, so a lookup error is treated like no active job
            // and triggers the refresh below.
            val job = runCatching { container.api.activeScanJob() }.getOrNull()
            val errors = if (job != null) {
                // If fetching the errors fails, an empty list is used and no error is shown.
                runCatching { container.api.scanJobErrors(job.id) }.getOrDefault(emptyList())
            } else {
                emptyList()
            }
            stateMutable.update { it.copy(job = job, openErrors = errors) }
            // No active scan job: reload paths and job state
            if (job == null) refresh()
        }
    }

    fun setDraft(value: String) = stateMutable.update { it.copy(draft = value) }

    fun add(path: String) = call(busy = true) {
        container.api.addLibraryPath(path)
        refresh()
    }

    fun toggle(id: String, enabled: Boolean) = call(busy = true) {
        container.api.setLibraryPathEnabled(id, enabled)
        refresh()
    }

    fun remove(id: String) = call(busy = true) {
        container.api.removeLibraryPath(id)
        refresh()
    }

    fun scan(mode: String, pathId: String) = call(busy = true) {
        // Stores the returned job directly, without reloading paths.
        val job = container.api.startScan(mode, pathId)
        stateMutable.update { it.copy(job = job) }
    }

    fun openRoots() = call {
        val roots = container.api.fsRoots()
        // Clearing entries stops an earlier listing from showing under the new roots.
        stateMutable.update { it.copy(roots = roots, dirEntries = emptyList()) }
    }

    fun refreshRoots() {
        viewModelScope.launch {
            // On any failure the current roots stay and no error is shown.
            val roots = runCatching { container.api.fsRoots() }.getOrNull() ?: return@launch
            stateMutable.update { it.copy(roots = roots) }
        }
    }

    fun openDir(path: String) = call {
        val listing = container.api.fsDirectory(path)
        // Entries are stored as (path, name) pairs.
        stateMutable.update {
            it.copy(
                dirEntries = listing.entries.map { e -> e.path to e.name },
                dirTruncated = listing.truncated,
            )
        }
    }

    fun addNetwork(path: String) = call {
        val roots = container.api.addNetworkRoot(path)
        stateMutable.update { it.copy(roots = roots) }
    }

    fun removeNetwork(path: String) = call {
        val roots = container.api.removeNetworkRoot(path)
        stateMutable.update { it.copy(roots = roots) }
    }

    /**
     * Only ApiError is caught here. It resets loading and busy but keeps the previous paths and job.
     */
    private suspend fun refresh() {
        try {
            val paths = container.api.libraryPaths()
            val job = container.api.activeScanJob()
            stateMutable.update { it.copy(paths = paths, job = job, loading = false, busy = false, error = null) }
        } catch (error: ApiError) {
            stateMutable.update { it.copy(loading = false, busy = false, error = error.toUserMessage()) }
        }
    }

    /**
     * Runs the block in viewModelScope. With busy, both busy and loading are set first, and
     * finally always clears both, so a failed block never leaves the screen locked. Only ApiError
     * becomes a user message, and any earlier error is cleared first.
     */
    private fun call(busy: Boolean = false, block: suspend () -> Unit) {
        viewModelScope.launch {
            stateMutable.update { it.copy(busy = busy, loading = busy, error = null) }
            try {
                block()
            } catch (error: ApiError) {
                stateMutable.update { it.copy(error = error.toUserMessage()) }
            } finally {
                stateMutable.update { it.copy(busy = false, loading = false) }
            }
        }
    }
}
