/*
 * Applies the license key the user typed: it stores the key, asks the view model to check it, and
 * shows the result through shared Compose state. A valid key sets isLicenseManager to false. An
 * invalid key sets lastErrorMessage to invalidError, and a failed check sets it to failedError.
 * isCheckingState is reset at the end.
 */
package net.dramezo.installer.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dramezo.installer.licensing.LicensingViewModel

internal class ApplyLicenseKey(
    private val licensingViewModel: LicensingViewModel,
    private val isLicenseManager: MutableState<Boolean>,
    private val invalidError: String,
    private val failedError: String,
    private val licenseKey: MutableState<String>,
    private val lastErrorMessage: MutableState<String>,
    private val isCheckingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val key = licenseKey.value
        licensingViewModel.storeLicenseKey(licenseKey.value)
        when (licensingViewModel.checkLicenseKey()) {
            LicensingViewModel.LicenseKeyResult.VALID ->
                isLicenseManager.value = false

            LicensingViewModel.LicenseKeyResult.INVALID -> {
                lastErrorMessage.value = invalidError
                // When the key is rejected, the key read before the check is stored again.
                licensingViewModel.storeLicenseKey(key)
            }

            LicensingViewModel.LicenseKeyResult.ERROR -> {
                lastErrorMessage.value = failedError
                licensingViewModel.storeLicenseKey(key)
            }

            else -> {}
        }
        // This runs after every result, including any result that falls to the empty else branch.
        isCheckingState.value = false
    }
}
