package com.minevo.controller.ui.settings

import com.minevo.controller.data.dto.EventEnvelopeDto
import kotlinx.coroutines.flow.FlowCollector

/** Reloads the mixer when the server reports a zone change. */
internal class MixerEventCollector(private val vm: MixerViewModel) : FlowCollector<EventEnvelopeDto> {
    override suspend fun emit(value: EventEnvelopeDto) {
        if (value.topic == "zone.updated") vm.load()
    }
}
