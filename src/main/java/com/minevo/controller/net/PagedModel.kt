package com.minevo.controller.net

import com.minevo.controller.data.dto.PageDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Cursor-following infinite-load engine. Call [loadMore] to append the next page and [reload]
 * to discard everything and restart from a blank cursor.
 *
 * A [Mutex] ensures only one `loadMore` runs at a time, so two concurrent loads cannot request
 * the same page twice and append duplicates. State is exposed as a [PagedState] [StateFlow] for
 * the UI to observe.
 */
class PagedModel<T>(private val load: suspend (cursor: String?) -> PageDto<T>) {
    private val mutableState = MutableStateFlow(PagedState<T>())
    val state: StateFlow<PagedState<T>> = mutableState.asStateFlow()

    private var cursor: String? = null
    private val mutex = Mutex()

    suspend fun loadMore() = mutex.withLock {
        val s = mutableState.value
        // A finished list that came back empty is not treated as done, so a later call asks for
        // the first page again.
        if (s.loading || (s.done && s.items.isNotEmpty())) return@withLock
        mutableState.value = s.copy(loading = true, error = null)
        try {
            val page = load(cursor)
            cursor = page.nextCursor
            mutableState.value = PagedState(
                items = (s.items + page.items),
                loading = false,
                done = page.nextCursor == null,
            )
        } catch (e: ApiError) {
            // Items and cursor stay as they were, so the next call retries the same page.
            mutableState.value = mutableState.value.copy(loading = false, error = e)
        } catch (e: Throwable) {
            // Cancelled with its caller (a last row scrolled away) or failed otherwise: not left
            // loading, so the next call asks for the same page again.
            mutableState.value = mutableState.value.copy(loading = false)
            throw e
        }
    }

    /**
     * loadMore runs only after this lock is released; Mutex is not reentrant, so calling it inside
     * would hang.
     */
    suspend fun reload() = mutex.withLock {
        cursor = null
        mutableState.value = PagedState()
    }.also { loadMore() }
}
