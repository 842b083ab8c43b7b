/*
 * Provides shared Compose helpers: a composition local for the AppContainer that throws if read
 * without a provider, a ViewModel factory wrapper, and ApiError text formatting. For code
 * network.unreachable the message gets a "server not responding" prefix, and any other code is
 * shown as code, colon, message.
 */
package com.minevo.controller.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.minevo.controller.app.AppContainer
import com.minevo.controller.net.ApiError

/** Контейнер сервисов, доступный всему UI. */
val LocalContainer: ProvidableCompositionLocal<AppContainer> =
    compositionLocalOf { error("AppContainer не предоставлен") }

/** Создаёт ViewModel через переданную функцию создания. */
@Composable
inline fun <reified VM : ViewModel> appViewModel(crossinline create: () -> VM): VM {
    // The factory ignores modelClass and casts whatever create returns. Because VM is reified,
    // viewModel keys the instance by its class, so the current ViewModelStoreOwner keeps one
    // instance per type and calls create only when none exists.
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
    }
    return viewModel(factory = factory)
}

/** Возвращает сообщение для показа пользователю. */
fun ApiError.toUserMessage(): String =
    when (code) {
        "network.unreachable" -> "Сервер не отвечает: $message"
        else -> "$code: $message"
    }
