package com.minevo.controller.net

/** Accumulated list + paging flags exposed by [PagedModel.state]. */
data class PagedState<T>(
    val items: List<T> = emptyList(),
    val loading: Boolean = false,
    val done: Boolean = false,
    val error: ApiError? = null,
)
