/*
 * Builds the library screen header: a title beside a search field bound to the view model's query,
 * then a row of tabs that drive a pager. Typing writes into model.query, and the field shows
 * query.value. A tab's highlight depends on both the pager's current page and hits being null.
 * Tapping a tab clears the search state and then animates the pager to that tab.
 */
package com.minevo.controller.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.minevo.controller.R
import com.minevo.controller.data.dto.SearchDto
import com.minevo.controller.ui.components.SearchField
import com.minevo.controller.ui.theme.AppColorScheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * query and hits are State objects read through .value during composition, so the header
 * recomposes when either changes. Each tab's list index is also used as its pager page index.
 */
@Composable
internal fun LibraryScreenContent(scheme: AppColorScheme, model: LibraryViewModel, query: State<String>, tabs: List<String>, pagerState: PagerState, pageScope: CoroutineScope, hits: State<SearchDto?>) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Title and search field in one row; the search field takes the remaining width
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(stringResource(R.string.library_title), style = MaterialTheme.typography.titleLarge)
            // The field shows the model's text as read back through query, and each edit is
            // written to model.query.
            SearchField(query.value, { model.query.value = it },
                stringResource(R.string.search_hint), Modifier.weight(1f))
        }
        Spacer(Modifier.height(10.dp))

        // Equal-width tab pills; a pill is selected only while no search results are shown
        Row(
            Modifier.fillMaxWidth()
                .background(scheme.surfaceVariant, RoundedCornerShape(10.dp))
                .padding(3.dp),
            Arrangement.Start, Alignment.Top) {
            tabs.forEachIndexed { i, label ->
                TabPill(label, pagerState.currentPage == i && hits.value == null, Modifier.weight(1f)) {
                    // Emptying the query and results on a tab tap leaves the search cleared before
                    // the page changes.
                    model.query.value = ""
                    model.results.value = null
                    // animateScrollToPage suspends, so it runs in pageScope rather than in the
                    // click handler. For example, tapping the third tab scrolls to page 2, and
                    // currentPage == 2 then highlights it.
                    pageScope.launch { pagerState.animateScrollToPage(i) }
                }
            }
        }
    }
}
