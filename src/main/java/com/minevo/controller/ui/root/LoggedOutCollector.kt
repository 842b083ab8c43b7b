/*
 * Flow collector that calls the supplied callback once for each Unit emitted.
 */
package com.minevo.controller.ui.root

import kotlinx.coroutines.flow.FlowCollector

internal class LoggedOutCollector(private val onLoggedOut: () -> Unit) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onLoggedOut()
    }
}
