/*
 * Draws the installer's top-level TV screen: a header with the app name and its installed version,
 * and below it a body chosen by the current store state. The state flow from StoreStateViewModel
 * is collected as Compose state, so each new value recomposes the body. The body is a spinner
 * before data arrives, the store or license key manager once loaded, an error text with a focused
 * retry button, or a progress bar while an app downloads or installs. Back presses are always
 * intercepted and handed to the caller, and LicensingViewModel is only passed on to
 * LicenseKeyManager.
 */
package net.dramezo.installer.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import net.dramezo.installer.R
import net.dramezo.installer.licensing.LicensingViewModel
import net.dramezo.installer.store.StoreState
import net.dramezo.installer.store.StoreStateViewModel

@Composable
fun MainScreen(
    storeStateViewModel: StoreStateViewModel,
    licensingViewModel: LicensingViewModel,
    backHandler: () -> Unit,
) {
    // Enabled unconditionally, so the system back action never falls through to default handling
    // while this screen is composed; what back does is left entirely to the caller's lambda.
    BackHandler (enabled = true) {
        backHandler()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        val context = LocalContext.current
        val packageManager = context.packageManager
        // Flags of 0 request only the basic package info for this app's own package, which is
        // enough to read versionName; the lookup runs again whenever this Box recomposes.
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        val versionName = packageInfo.versionName

        // The header is the app name, a space, then the version, so a versionName of 1.2 shows as
        // the name followed by " 1.2".
        val headerText = stringResource(id = R.string.app_name) + " " + versionName
        Column(
            modifier = Modifier
                .padding(32.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = headerText,
                style = MaterialTheme.typography.headlineLarge,
            )
            // The state-specific body sits in its own box, so it gets 20dp of padding inside the
            // column's 32dp padding while the header stays fixed.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Reading dataState.value inside the when makes this block recompose whenever the
                // view model emits a new state or progress value.
                val dataState = storeStateViewModel.storeDataState.collectAsState()
                when(dataState.value.state) {
                    StoreState.NONE -> {
                        Row (
                            modifier = Modifier
                                .fillMaxSize(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The Row's centering puts the spinner in the middle of the body area
                            // while nothing has loaded.
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .padding(16.dp)
                            )
                        }
                    }
                    StoreState.LOADED -> {
                        // The flag is remembered inside the LOADED branch, so it survives
                        // recomposition only while the state stays LOADED; leaving LOADED and
                        // returning resets it to false and shows the store again. Both children
                        // get the same MutableState so either can switch the view.
                        val showKeyManager = remember {mutableStateOf(false)}
                        if (showKeyManager.value) LicenseKeyManager(licensingViewModel, showKeyManager)
                        else StoreMain(storeStateViewModel, showKeyManager)
                    }
                    StoreState.ERROR -> {
                        Column(
                            verticalArrangement  = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The requester is remembered so the same instance stays attached to
                            // the retry button across recompositions, giving D-pad focus a
                            // starting target.
                            val requester = remember { FocusRequester() }
                            Text(
                                text = stringResource(id = R.string.data_error),
                                style = MaterialTheme.typography.headlineSmall
                            )
                            // Retry only calls load() again; this screen reacts to the result
                            // solely through the state the view model then emits.
                            Button(
                                onClick = { storeStateViewModel.load() },
                                modifier = Modifier.padding(
                                    top = 16.dp
                                ).focusRequester(requester),
                                content = MainScreenButtons.retry
                            )
                            // Keyed on Unit, the effect runs once each time the error column
                            // enters composition, after the focusRequester modifier has been
                            // attached, which requestFocus needs to find its target.
                            LaunchedEffect(Unit) {
                                requester.requestFocus()
                            }
                        }
                    }
                    StoreState.DOWNLOADING_APP -> {
                        Column(
                            verticalArrangement  = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.downloading),
                                style = MaterialTheme.typography.headlineSmall
                            )
                            // Progress is read as a percentage and scaled to the 0 to 1 range the
                            // indicator expects, e.g. 45 becomes 0.45f; the 32dp height includes
                            // the 16dp top padding.
                            LinearProgressIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(32.dp)
                                    .padding(top = 16.dp),
                                progress = dataState.value.progress / 100f
                            )
                        }
                    }
                    StoreState.INSTALLING_APP -> {
                        Column(
                            verticalArrangement  = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.installing),
                                style = MaterialTheme.typography.headlineSmall
                            )
                            // The install phase reuses the same progress field, on the same 0 to
                            // 100 scale as the download bar.
                            LinearProgressIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(8.dp)
                                    .padding(top = 16.dp),
                                progress = dataState.value.progress / 100f
                            )
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
