/*
 * Renders the store's main TV screen from the view model's store data and error state, showing an
 * optional status message, a download or install error, and then an app panel. The panel first
 * looks for this installer's own package in the app list, and if a newer build exists it shows
 * only a self-update button. Otherwise it looks for the video player package and offers install,
 * update or open actions, plus a license-key entry for newer installed builds. Button clicks go
 * back to the view model or flip the caller-owned license flag. Whichever action button appears
 * first takes focus once its branch enters composition.
 */
package net.dramezo.installer.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import net.dramezo.installer.R
import net.dramezo.installer.store.StoreStateViewModel

@Composable
fun StoreMain(
    storeStateViewModel: StoreStateViewModel,
    isLicenseManager: MutableState<Boolean>
) {
    // Collecting this flow as state makes the screen recompose whenever the app list changes, so
    // the version comparisons below are re-evaluated on each refresh.
    val storeData by storeStateViewModel.storeData.collectAsState()
    val context = LocalContext.current
    Column {
        if (storeStateViewModel.storeData.value.message.isNotEmpty()) {
            Text(
                text = storeStateViewModel.storeData.value.message,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }
        val errorState by storeStateViewModel.errorState.collectAsState()
        // The error banner sits between the message and the app panel and does not hide the app
        // panel.
        if (errorState != StoreStateViewModel.ErrorState.NONE) {
            // Because this when is used as an expression over the enum, it must list every value;
            // the NONE arm only satisfies that rule, since the enclosing check already excludes
            // NONE.
            val message = when (errorState) {
                StoreStateViewModel.ErrorState.DOWNLOADING -> stringResource(R.string.downloading_error)
                StoreStateViewModel.ErrorState.INSTALLING -> stringResource(R.string.installing_error)
                StoreStateViewModel.ErrorState.NONE -> ""
            }
            Text(
                text = message,
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }
        // The installer finds itself by matching its own runtime package name, so if the list
        // lacks that entry, nothing below the message and error lines is shown.
        val ownApp =
            storeData.apps.firstOrNull { it.packageName == context.packageName }
        // For example, versionCode 12 against installedVersionCode 10 shows only the self-update
        // prompt, and the video player panel stays hidden until both numbers match.
        if (ownApp != null) {
            // The installer itself must be up to date before other apps are offered
            if (ownApp.versionCode > ownApp.installedVersionCode) {
                val btnInstallRequester = remember { FocusRequester() }
                Text(
                    text = stringResource(R.string.installer_has_update),
                    style = MaterialTheme.typography.headlineSmall,
                )
                Button(
                    onClick = {
                        storeStateViewModel.downloadAndInstallApp(ownApp)
                    },
                    content = StoreMainButtons.update,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .focusRequester(btnInstallRequester)
                )
                // The Unit key runs this once, when this branch first enters composition, so focus
                // lands on the update button without the user navigating to it.
                LaunchedEffect(Unit) { btnInstallRequester.requestFocus() }
            } else {
                // The video player is found by an exact package-name match; if it is absent from
                // the list, the screen shows no app panel even though the installer is current.
                val videoplayerApp =
                    storeData.apps.firstOrNull { it.packageName == "net.dramezo.videoplayer" }
                if (videoplayerApp != null) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = videoplayerApp.name + " " + videoplayerApp.version,
                                style = MaterialTheme.typography.headlineSmall,
                                modifier = Modifier.padding(vertical = 16.dp)
                            )
                            // One requester is shared by whichever primary button this branch
                            // shows, install/update or open, so only one of them is attached at a
                            // time.
                            val btnInstallRequester = remember { FocusRequester() }
                            // A listed versionCode above the installed one means an action is
                            // offered: with installed 0 and listed 5 the button reads Install, and
                            // with installed 3 and listed 5 it reads Update.
                            if (videoplayerApp.versionCode > videoplayerApp.installedVersionCode) {
                                // Here, an installedVersionCode of zero or less is treated as not
                                // installed, so the "has update" line appears only for an existing
                                // install.
                                if (videoplayerApp.installedVersionCode > 0) {
                                    Text(
                                        text = stringResource(R.string.app_has_update),
                                        style = MaterialTheme.typography.bodyLarge,
                                    )
                                }
                                Text(
                                    text = videoplayerApp.notes,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.padding(top = 16.dp)
                                )
                                Button(
                                    onClick = {
                                        storeStateViewModel.downloadAndInstallApp(videoplayerApp)
                                    },
                                    content = { Text(
                                        text = stringResource(
                                            if (videoplayerApp.installedVersionCode > 0) R.string.btn_update
                                            else R.string.btn_install
                                        ),
                                        style = MaterialTheme.typography.bodyLarge,
                                    ) },
                                    modifier = Modifier
                                        .padding(top = 16.dp)
                                        .focusRequester(btnInstallRequester)
                                )
                                // This effect is a separate call site from the one in the other
                                // branch, so it fires again when an install moves the screen from
                                // one branch to the other.
                                LaunchedEffect(Unit) { btnInstallRequester.requestFocus() }
                            } else {
                                // When nothing newer is listed but installedVersionCode is still
                                // zero or less, only the notes are rendered, with no button and no
                                // focus request.
                                if (videoplayerApp.installedVersionCode > 0) {
                                    Text(
                                        text = stringResource(R.string.have_latest_version),
                                        style = MaterialTheme.typography.bodyLarge,
                                    )
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        Button(
                                            onClick = {
                                                storeStateViewModel.launchApp(videoplayerApp.packageName)
                                            },
                                            content = StoreMainButtons.open,
                                            modifier = Modifier
                                                .padding(top = 16.dp)
                                                .focusRequester(btnInstallRequester)
                                        )
                                        // The license-key button appears only once the installed
                                        // build reaches this version code, for example at 1060 but
                                        // not at 1059, and it does not receive initial focus.
                                        if (videoplayerApp.installedVersionCode >= 1060L) {
                                            Button(
                                                onClick = {
                                                    isLicenseManager.value = true
                                                },
                                                content = StoreMainButtons.licenseKey,
                                                modifier = Modifier
                                                    .padding(
                                                        start = 16.dp,
                                                        top = 16.dp
                                                    )
                                            )
                                        }
                                        // Placed after the Open button so the requester is already
                                        // attached when focus is requested.
                                        LaunchedEffect(Unit) { btnInstallRequester.requestFocus() }
                                    }
                                }
                                // Notes are shown below the buttons whether or not the app is
                                // installed.
                                Text(
                                    text = videoplayerApp.notes,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.padding(top = 16.dp),
                                )
                            }
                        }
                        // Filling the rest of the row and aligning to the end pushes the icon to
                        // the right edge, across from the text column.
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            horizontalAlignment = Alignment.End,
                        ) {
                            // The icon loads asynchronously from its URL; the clip after the
                            // padding rounds the 240 dp box's inner image area.
                            AsyncImage(
                                model = videoplayerApp.iconUrl,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(240.dp)
                                    .padding(16.dp)
                                    .clip(RoundedCornerShape(16.dp))
                            )
                        }
                    }
                }
            }
        }
    }
}
