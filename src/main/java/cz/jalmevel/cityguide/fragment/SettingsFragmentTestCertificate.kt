/*
 * Runs a TestRepository certificate check against c.testCertificateUrl and observes the result
 * once, tied to the fragment's lifecycle. When it finishes, it shows a dialog with the URL and
 * either "OK" or the error message.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.repository.TestRepository
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import kotlinx.coroutines.CoroutineScope

internal class SettingsFragmentTestCertificate(
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        TestRepository.testCertificate(c.testCertificateUrl).observeOnceWhenFinished(fragment) {
            // Loading states are ignored, so only a final success or error opens a dialog.
            if (it.status != Status.LOADING) {
                // A detached fragment has no activity, and then no dialog is shown.
                fragment.activity?.showOkDialog(
                   "testCertificate",
                    "${c.testCertificateUrl}\n${ if (it.status == Status.SUCCESS) "OK" else it.message }"
                )
            }
        }
    }
}
