package com.minevo.controller.ui

import com.minevo.controller.net.ApiError

/**
 * Login screen state; setupMode switches submissions to account setup.
 */
data class LoginUiState(
    val setupMode: Boolean = false,
    val busy: Boolean = false,
    val error: ApiError? = null,
)
