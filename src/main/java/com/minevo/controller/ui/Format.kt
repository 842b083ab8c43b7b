/*
 * Formats playback times, durations and audio format labels for display; the label builders read
 * DTO fields and use dsdRate to name DSD multiples and kiloHertz to print sample rates.
 */
package com.minevo.controller.ui

import com.minevo.controller.data.dto.AudioFormatDto
import com.minevo.controller.data.dto.TrackFormatDto
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Truncates to whole seconds and shows hours only when nonzero, so 3725000 ms gives 1:02:05.
 */
fun formatMs(ms: Long): String {
    val s = ms / 1000
    val sec = s % 60
    val min = s / 60 % 60
    val h = s / 3600
    return if (h > 0) "%d:%02d:%02d".format(h, min, sec) else "%d:%02d".format(min, sec)
}

/**
 * Truncates to whole minutes, so 5400000 ms becomes 90 minutes, shown as 1 ч 30 мин.
 */
fun formatDurationLong(ms: Long): String {
    val m = ms / 60000
    val h = m / 60
    val min = m % 60
    return (if (h > 0) "$h ч " else "") + "$min мин"
}

/**
 * DSD takes precedence over bit depth, and anything above 16 bits counts as hi-res.
 */
fun formatClass(dsd: Boolean, bitDepth: Long): FormatClass = when {
    dsd -> FormatClass.DSD
    bitDepth > 16L -> FormatClass.HIRES
    else -> FormatClass.PCM
}

/** Удобная перегрузка DTO. */
fun formatClass(fmt: TrackFormatDto?): FormatClass =
    formatClass(fmt?.dsd == true, fmt?.bitDepth ?: 0)

/** Метка исходящего формата: "DSD64", "24/96", или null. */
fun arrivalLabel(fmt: AudioFormatDto?): String? {
    if (fmt == null) return null
    // DSD gets a multiple suffix only when the rate is recognised; PCM needs both bits and rate
    // positive.
    return if (fmt.sampleFormat == "dsd") {
        "DSD" + (dsdRate(fmt.rate) ?: "")
    } else if (fmt.bits > 0 && fmt.rate > 0) {
        "${fmt.bits}/${kiloHertz(fmt.rate)}"
    } else null
}

/** Оригинальный формат: ``"FLAC 24/96"``, ``"DSD64"`` и т.п. */
fun formatLabel(fmt: TrackFormatDto?): String? {
    if (fmt == null) return null
    val f = fmt.container?.uppercase().orEmpty()
    return if (fmt.dsd) {
        val rate = dsdRate(fmt.sampleRate)
        when {
            rate != null -> "DSD$rate"
            f.isEmpty() -> "DSD"
            else -> f
        }
    } else {
        val bd = fmt.bitDepth ?: 0
        val sr = fmt.sampleRate ?: 0
        when {
            // Bit depth and rate win over bitrate; 320000 bps in an mp3 container yields MP3 320.
            bd > 0 && sr > 0 -> "$f $bd/${kiloHertz(sr)}"
            (fmt.bitrateBps ?: 0) > 0 -> "$f ${((fmt.bitrateBps ?: 0) / 1000.0).roundToInt()}"
            f.isNotEmpty() -> f
            else -> null
        }
    }
}

/** Кратность DSD (64, 128, 256, …) относительно 44.1/48 кГц или null. */
private fun dsdRate(sampleRate: Long?): Long? {
    if (sampleRate == null) return null
    for (base in longArrayOf(44100, 48000)) {
        // 5644800 Hz is 44100·64·2, so mult is 2, a power of two, giving DSD128.
        if (sampleRate % (base * 64L) == 0L) {
            val mult = sampleRate / (base * 64L)
            if (mult >= 1 && (mult and (mult - 1)) == 0L) return 64 * mult
        }
    }
    return null
}

private fun kiloHertz(sampleRate: Long): String {
    // 96000 gives 96 and 44100 gives 44.1; Locale.ROOT keeps a decimal point on every device.
    val kHz = sampleRate / 1000.0
    return if (kHz % 1.0 == 0.0) "${kHz.toLong()}" else "%.1f".format(Locale.ROOT, kHz)
}
