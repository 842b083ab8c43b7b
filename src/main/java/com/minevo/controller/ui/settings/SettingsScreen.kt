package com.minevo.controller.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.ui.AppLocale
import com.minevo.controller.ui.LocalContainer
import com.minevo.controller.ui.RootViewModel
import com.minevo.controller.ui.theme.AllColorSchemes
import com.minevo.controller.ui.theme.LocalAppColors
import java.util.Locale

/** Languages offered; each is shown in its own language. */
private val LANGUAGES = listOf("en", "de", "fr", "es", "ru")

/** Settings: connection, theme, language and the links to the four settings screens. */
@Composable
fun SettingsScreen(vm: RootViewModel, onNavigate: (String) -> Unit, onChangeServer: () -> Unit) {
    val container = LocalContainer.current
    val state = vm.state.collectAsState()
    val c = LocalAppColors.current
    val themeId by container.prefs.themeId.collectAsState()
    var language by remember { mutableStateOf(container.prefs.languageCode) }
    val section = remember(state, container, vm, c) { SettingsScreenSection(state, container, vm, c) }
    Column(
        Modifier.fillMaxSize().background(c.background).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.nav_settings), color = c.onBackground, style = MaterialTheme.typography.titleLarge)
        Section(stringResource(R.string.settings_connection)) {
            section()
            TextButton(onClick = onChangeServer) { Text(stringResource(R.string.server_title), color = c.primary) }
        }
        Section(stringResource(R.string.settings_theme)) {
            ChipRow(null, AllColorSchemes.map { it.id to stringResource(it.nameResId) }, themeId, enabled = true) { vm.setTheme(it) }
        }
        Section(stringResource(R.string.settings_language)) {
            ChipRow(
                null,
                LANGUAGES.map { it to Locale.forLanguageTag(it).let { l -> l.getDisplayLanguage(l) } },
                language,
                enabled = true,
            ) {
                container.prefs.languageCode = it
                AppLocale.init(it)
                language = it
            }
            Text(stringResource(R.string.settings_language_hint), color = c.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        SettingLink(stringResource(R.string.settings_media), "") { onNavigate("settings/media") }
        SettingLink(stringResource(R.string.settings_mixer), stringResource(R.string.settings_mixer_hint)) { onNavigate("settings/mixer") }
        SettingLink(stringResource(R.string.settings_quality), stringResource(R.string.settings_quality_hint)) { onNavigate("settings/quality") }
        SettingLink(stringResource(R.string.settings_audio), "") { onNavigate("settings/audio") }
    }
}

@Composable
private fun SettingLink(label: String, hint: String, onClick: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().background(LocalAppColors.current.surface, MaterialTheme.shapes.medium)
            .clickable(onClick = onClick).padding(12.dp),
    ) { SettingLine(label, hint) }
}
