/*
 * Suspend function object whose invocation calls the fragment's savePhoto and ignores the scope it
 * is given.
 */
package cz.jalmevel.et_kutils.cameraPicker

import kotlinx.coroutines.CoroutineScope

internal class CameraPickerFragmentSavePhoto(
    private val fragment: CameraPickerFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.savePhoto()
    }
}
