/*
 * Pins the display rules of the ui package: clock-style and long durations, the format class of a
 * track or stream, and the short labels for an arriving stream and a track's format. Each test
 * feeds sample values straight into the top-level functions, so a changed rule shows up as a
 * string mismatch.
 */
package com.minevo.controller.ui

import com.minevo.controller.data.dto.AudioFormatDto
import com.minevo.controller.data.dto.TrackFormatDto
import org.junit.Assert.assertEquals
import org.junit.Test

/** The display rules for times, durations and audio formats. */
class FormatTest {

    @Test
    fun timesAndDurations() {
        // Below an hour the form is m:ss, from an hour h:mm:ss; seconds are truncated, so 59 999
        // ms shows 0:59.
        assertEquals(listOf("0:00", "0:59", "1:05", "59:59", "1:02:05"), listOf(0L, 59_999L, 65_000L, 3_599_000L, 3_725_000L).map(::formatMs))
        // Durations are cut to whole minutes and show hours only from one hour up: 3 659 000 ms is
        // one hour and 59 seconds, shown as 1 ч 0 мин.
        assertEquals(listOf("0 мин", "2 мин", "1 ч 0 мин", "2 ч 5 мин"), listOf(59_000L, 125_000L, 3_659_000L, 7_500_000L).map(::formatDurationLong))
    }

    @Test
    fun formatClasses() {
        // The DSD flag decides first; otherwise 24 bits is HIRES, and 16 bits or no format is PCM.
        assertEquals(FormatClass.DSD, formatClass(true, 1))
        assertEquals(FormatClass.HIRES, formatClass(false, 24))
        assertEquals(FormatClass.PCM, formatClass(false, 16))
        assertEquals(FormatClass.PCM, formatClass(null))
        assertEquals(FormatClass.HIRES, formatClass(TrackFormatDto("flac", 96_000, 24)))
        assertEquals(FormatClass.DSD, formatClass(TrackFormatDto("dsf", 2_822_400, 1, dsd = true)))
    }

    @Test
    fun arrivalLabels() {
        fun label(rate: Long, bits: Int, kind: String = "pcm") = arrivalLabel(AudioFormatDto(rate, bits, 2, kind))
        assertEquals("DSD64", label(2_822_400, 1, "dsd"))
        assertEquals("DSD128", label(5_644_800, 1, "dsd"))
        // Both 64 × 44 100 and 64 × 48 000 give DSD64, and 5 644 800 is 128 × 44 100.
        assertEquals("DSD64", label(3_072_000, 1, "dsd"))
        // 8 467 200 is 192 × 44 100, which has no named step here, so only DSD is shown.
        assertEquals("DSD", label(8_467_200, 1, "dsd"))
        // PCM shows bits and kHz, dropping a whole fraction: 96 000 Hz is 96, and 44 100 Hz is
        // 44.1.
        assertEquals("24/96", label(96_000, 24))
        assertEquals("16/44.1", label(44_100, 16))
        // A zero rate gives no label.
        assertEquals(null, label(0, 16))
        assertEquals(null, arrivalLabel(null))
    }

    @Test
    fun formatLabels() {
        fun label(container: String?, rate: Long?, bits: Long?, bps: Long? = null, dsd: Boolean = false) =
            formatLabel(TrackFormatDto(container, rate, bits, 2, bps, dsd))
        assertEquals("FLAC 24/96", label("flac", 96_000, 24))
        assertEquals("FLAC 24/88.2", label("flac", 88_200, 24))
        // The bitrate is ignored when rate and bits are known.
        assertEquals("FLAC 16/44.1", label("flac", 44_100, 16, 900_000))
        // Without bits, MP3 shows its bitrate in kbps: 320 000 gives 320.
        assertEquals("MP3 320", label("mp3", 44_100, null, 320_000))
        assertEquals("WAV", label("wav", null, null))
        assertEquals(null, label(null, null, null))
        assertEquals("DSD64", label("dsf", 2_822_400, 1, dsd = true))
        assertEquals("DSD256", label("dsf", 11_289_600, 1, dsd = true))
        // A DSD rate with no named step falls back to the container name in capitals.
        assertEquals("DSF", label("dsf", 8_467_200, 1, dsd = true))
        // With neither a container nor numbers, the DSD flag alone gives DSD.
        assertEquals("DSD", label(null, null, null, dsd = true))
        assertEquals(null, formatLabel(null))
    }
}
