/*
 * Shows either the licence key editor or, once the buy button is pressed, a full-screen purchase
 * web page in its place. The field starts from the view model's stored key. Apply clears the old
 * error, shows the spinner and launches the ApplyLicenseKey block on the IO dispatcher, handing it
 * the state holders it writes its outcome back to. Back from the page reloads the stored key, so a
 * key the page stored shows in the field. Cancel only sets isLicenseManager to false; the caller
 * owns that flag.
 */
package net.dramezo.installer.ui.screen

import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.dramezo.installer.R
import net.dramezo.installer.licensing.LicensingViewModel
import net.dramezo.installer.store.StoreConfig

@Composable
fun LicenseKeyManager(
    licensingViewModel: LicensingViewModel,
    isLicenseManager: MutableState<Boolean>
) {
    // Both messages are resolved here because stringResource works only during composition, while
    // the apply block runs later on another thread.
    val invalidError = stringResource(R.string.error_key_invalid)
    val failedError = stringResource(R.string.error_failed_to_apply_key)
    // Read only when this composable first enters composition. After that, the field keeps its
    // edits, and a newly stored key shows only after back from the purchase page reloads it.
    val licenseKey = remember { mutableStateOf(licensingViewModel.loadLicenseKey()) }
    // An empty string means no error, because the error text below is shown only when this is
    // non-empty.
    val lastErrorMessage = remember { mutableStateOf("") }
    val isCheckingState = remember { mutableStateOf(false) }
    val isPurchasePage = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // While this is true the editor is never composed: the early return leaves the web page alone
    // on screen.
    if (isPurchasePage.value) {
        // Back is caught only while the page shows. It returns to the editor and reloads the key,
        // which the page's WebApi may have stored (LicenceTest stores BOUGHT-KEY this way).
        BackHandler(enabled = true) {
            isPurchasePage.value = false
            licenseKey.value = licensingViewModel.loadLicenseKey()
        }
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // JavaScript has to be on for the page's script to call the object bound under
                    // the name WebApi.
                    settings.javaScriptEnabled = true
                    addJavascriptInterface(WebApi(context), "WebApi")
                    loadUrl(StoreConfig.baseUrl + "/purchase")
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        return
    }
    Column(
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(R.string.license_key),
            style = MaterialTheme.typography.headlineSmall,
        )
        OutlinedTextField(
            value = licenseKey.value,
            onValueChange = { licenseKey.value = it },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
        )
        if (isCheckingState.value) {
            CircularProgressIndicator(modifier = Modifier.padding(top = 16.dp))
        }
        if (lastErrorMessage.value.isNotEmpty()) {
            Text(
                text = lastErrorMessage.value,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 16.dp)
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(top = 16.dp)
        ) {
            // The old error is cleared before launch so that a stale message does not sit beside
            // the spinner. The block gets these same state holders and both messages.
            Button(
                onClick = {
                    isCheckingState.value = true
                    lastErrorMessage.value = ""
                    scope.launch(
                        Dispatchers.IO,
                        block = ApplyLicenseKey(
                            licensingViewModel, isLicenseManager, invalidError, failedError,
                            licenseKey, lastErrorMessage, isCheckingState
                        )
                    )
                },
                content = LicenseKeyManagerButtons.applyKey
            )
            // Empties the field's state only; nothing is stored here.
            Button(
                onClick = { licenseKey.value = "" },
                content = LicenseKeyManagerButtons.clearKey
            )
            Button(
                onClick = { isLicenseManager.value = false },
                content = LicenseKeyManagerButtons.cancelKey
            )
            Button(
                onClick = { isPurchasePage.value = true },
                content = LicenseKeyManagerButtons.buyLicense
            )
        }
    }
}
