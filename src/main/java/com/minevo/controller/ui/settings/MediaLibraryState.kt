/*
 * Immutable snapshot of library paths, the latest scan job and its errors, browsable roots and
 * directory entries, plus status flags and a text draft.
 */
package com.minevo.controller.ui.settings

import com.minevo.controller.data.dto.FsRootDto
import com.minevo.controller.data.dto.LibraryPathDto
import com.minevo.controller.data.dto.ScanErrorDto
import com.minevo.controller.data.dto.ScanJobDto

/** State for media-library management. */
data class MediaLibraryState(
    val paths: List<LibraryPathDto> = emptyList(),
    val job: ScanJobDto? = null,
    val openErrors: List<ScanErrorDto> = emptyList(),
    val roots: List<FsRootDto> = emptyList(),
    val dirEntries: List<Pair<String, String>> = emptyList(),
    val dirTruncated: Boolean = false,
    val loading: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
    val draft: String = "",
) {
    /**
     * True only for a non-null job whose state is "queued" or "running"; otherwise false.
     */
    val scanning get() = job?.state == "queued" || job?.state == "running"
}
