/*
 * Tests the pure rules behind the zone quality and audio output screens: building an editable
 * draft from the stored quality, turning drafts back into requests, kHz labels, device keys,
 * choosing a supported output mode, and filtering an output draft against the options a device
 * declares. Drafts hold text fields, so the tests also show how empty or unknown text is dropped.
 */
package com.minevo.controller.ui.settings

import com.minevo.controller.data.dto.OutputInfoDto
import com.minevo.controller.data.dto.PcmToDsdDto
import com.minevo.controller.data.dto.SetOutputSettingsDto
import com.minevo.controller.data.dto.UpsampleDto
import com.minevo.controller.data.dto.ZoneQualityDto
import com.minevo.controller.data.dto.ZoneQualityRequestDto
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules of the zone quality and audio output screens. */
class SettingsRulesTest {
    /**
     * The formats offered in these tests; a stored format outside this list is replaced in the
     * draft.
     */
    private val formats = listOf("opus", "mp3")

    @Test
    fun draftOfKeepsOrRepairsTheStoredQuality() {
        // Original mode keeps the stored format as it is; a missing bitrate or sample rate becomes
        // an empty field.
        assertEquals(QualityDraft("original", "aac", "320", ""), draftOf(ZoneQualityDto("original", "aac", 320), formats))
        assertEquals(QualityDraft("transcode", "mp3", "", "44100"), draftOf(ZoneQualityDto("transcode", "mp3", sampleRate = 44100), formats))
        // aac is not offered, so the draft takes the first offered format, opus, with bitrate 128.
        assertEquals(QualityDraft("transcode", "opus", "128", ""), draftOf(ZoneQualityDto("transcode", "aac"), formats))
        assertEquals(QualityDraft("transcode", "opus", "256", ""), draftOf(ZoneQualityDto("transcode", "opus", 256), formats))
        // With no formats offered, format and bitrate stay empty.
        assertEquals(QualityDraft("transcode", "", "", ""), draftOf(ZoneQualityDto("transcode", "opus"), emptyList()))
    }

    @Test
    fun qualityRequestSendsOnlyWhatTheModeAndFormatUse() {
        // Original mode sends neither format, bitrate nor rate, and an unknown mode becomes
        // original.
        assertEquals(ZoneQualityRequestDto("original"), requestOf(QualityDraft("original", "opus", "192", "48000"), formats))
        assertEquals(ZoneQualityRequestDto("original"), requestOf(QualityDraft("other", "opus"), formats))
        assertEquals(ZoneQualityRequestDto("transcode", "opus", 192, 48000), requestOf(QualityDraft("transcode", "opus", "192", "48000"), formats))
        // For mp3 the bitrate is not sent, and an empty rate field is left out.
        assertEquals(ZoneQualityRequestDto("transcode", "mp3"), requestOf(QualityDraft("transcode", "mp3", "192", ""), formats))
        // flac is not offered, so format and bitrate are dropped while the sample rate is kept.
        assertEquals(ZoneQualityRequestDto("transcode", sampleRate = 96000), requestOf(QualityDraft("transcode", "flac", "192", "96000"), formats))
    }

    @Test
    fun kHzLabelDropsAWholeFraction() {
        // 44 100 gives 44.1 and 48 000 gives 48.
        assertEquals(listOf("44.1", "48", "88.2", "96", "176.4", "192"), SAMPLE_RATES.map(::kHzLabel))
    }

    @Test
    fun deviceKeyIsApiAndName() {
        assertEquals("native:USB DAC", deviceKey(OutputInfoDto("USB DAC", api = "native")))
        // An output without an api gets the host prefix.
        assertEquals("host:Speakers", deviceKey(OutputInfoDto("Speakers")))
    }

    @Test
    fun honoredAxisFallsBackToPcmThenTheFirstDeclared() {
        // With an empty list, the requested mode is kept, or pcm when none is requested; a listed
        // request is kept, while an unlisted one falls back to pcm if listed, else to the first
        // declared.
        assertEquals("dop", honoredAxis(emptyList(), "dop"))
        assertEquals("pcm", honoredAxis(emptyList(), null))
        assertEquals("dop", honoredAxis(listOf("native", "dop", "pcm"), "dop"))
        assertEquals("pcm", honoredAxis(listOf("dop", "pcm"), "native"))
        assertEquals("native", honoredAxis(listOf("native", "dop"), null))
    }

    @Test
    fun outputRequestKeepsOnlyKnownChoices() {
        // The declared options that requestOf checks each draft field against.
        val state = AudioState(
            pcm = RateRow(listOf(96000, 192000), listOf("transparent", "soft")),
            dsdRow = RateRow(listOf(5644800), listOf("soft", "long")),
            convertOrders = listOf(64, 128),
        )
        // An empty draft sends only the device key.
        assertEquals(SetOutputSettingsDto("d"), requestOf("d", OutputDraft(), state))
        assertEquals(
            SetOutputSettingsDto(
                "d", "shared", "dop", UpsampleDto(192000, "soft"), UpsampleDto(5644800, "long"), PcmToDsdDto(128, "long"),
                "software", "Desk", activate = true,
            ),
            requestOf("d", OutputDraft("shared", "dop", "192000", "soft", "5644800", "long", "128", "long", "software", " Desk "), state, activate = true),
        )
        // The unknown path, mode and volume are dropped; heavy is replaced by transparent, the
        // first PCM filter; 44100 is not an offered DSD rate, so that block is left out; an empty
        // convert filter becomes soft; a blank label is dropped.
        assertEquals(
            SetOutputSettingsDto("d", upsample = UpsampleDto(96000, "transparent"), pcmToDsd = PcmToDsdDto(64, "soft")),
            requestOf("d", OutputDraft("bogus", "dsd", "96000", "heavy", "44100", "soft", "64", "", "loud", "  "), state),
        )
        // With no declared options, the PCM rate and filter still go through as given, while the
        // DSD rate and the -1 order are dropped.
        assertEquals(
            SetOutputSettingsDto("d", upsample = UpsampleDto(48000, "soft")),
            requestOf("d", OutputDraft(rate = "48000", filter = "soft", dsdRate = "5644800", convert = "-1", convertFilter = "soft"), AudioState()),
        )
    }
}
