/*
 * Declares a plain enum of three constants whose ordinals follow declaration order: PCM, HIRES,
 * then DSD.
 */
package com.minevo.controller.ui

enum class FormatClass {
    PCM,
    HIRES,
    DSD,
}
