/*
 * Pairs a list of numeric rates with filter names, both empty by default.
 */
package com.minevo.controller.ui.settings

data class RateRow(val rates: List<Long> = emptyList(), val filters: List<String> = emptyList())
