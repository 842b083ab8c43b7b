/*
 * Renders a read-only settings panel from one snapshot of RootUiState and the base URL in the
 * container's settings, with two buttons that pass refresh and logout back to the view model. The
 * class is itself a composable function type, so an instance can go wherever a composable lambda
 * is expected. Reading state.value inside invoke makes the panel recompose whenever that state
 * changes.
 */
package com.minevo.controller.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.app.AppContainer
import com.minevo.controller.net.EventsClient
import com.minevo.controller.ui.RootUiState
import com.minevo.controller.ui.RootViewModel
import com.minevo.controller.ui.theme.AppColorScheme

/** 설정 화면: 컨트롤러 이름과 버전 및 서버 주소, 활성 존, 로그인 계정과 세션 만료, 라이브 채널(WebSocket) 상태와 사유를 보여주고 새로고침과 로그아웃 버튼을 제공한다. */
internal class SettingsScreenSection(
    private val state: State<RootUiState>,
    private val container: AppContainer,
    private val model: RootViewModel,
    private val scheme: AppColorScheme,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Reading the value once keeps every row below drawn from the same state snapshot.
        val s = state.value
        val system = s.system
        // The name-and-version row is left out entirely while system is null, and a missing base
        // URL shows as empty text.
        if (system != null) {
            SettingLine(
                label = "${system.name} ${system.version}",
                value = container.settings.baseUrl ?: "",
            )
        }
        // The value is empty when the zone list is empty or no zone's id equals activeZoneId.
        SettingLine(
            label = stringResource(R.string.settings_zone),
            value = s.zones.firstOrNull { it.id == s.activeZoneId }?.name ?: "",
        )
        val session = s.session
        if (session != null) {
            // Only the account row depends on a session; without expiresAt its value is empty.
            SettingLine(
                label = stringResource(R.string.settings_account, session.user.username),
                value = session.expiresAt?.let { stringResource(R.string.settings_expires, it) } ?: "",
            )
        }

        val wsLabel = stringResource(
            when (s.wsStatus) {
                EventsClient.Status.CONNECTED -> R.string.ws_connected
                EventsClient.Status.CONNECTING -> R.string.ws_connecting
                EventsClient.Status.DISCONNECTED -> R.string.ws_disconnected
            },
        )
        // A reason is appended after the status text, so reason "closed" yields "<status text> -
        // closed"; with no reason only the status text shows.
        SettingLine(
            label = stringResource(R.string.ws_state),
            value = s.wsReason?.let { "$wsLabel - $it" } ?: wsLabel,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(
                onClick = { model.refresh() },
                content = { RefreshLabel(scheme) },
            )
            TextButton(
                onClick = { model.logout() },
                content = { LogoutLabel() },
            )
        }
    }
}
