package cz.jalmevel.cityguide.fragment

import android.net.Uri

internal class MpItemCreateFragmentOnCreateOnImagesChosenClosure4x1(
    private val fragment: MpItemCreateFragment,
) : (Int, Uri) -> Unit {
    override fun invoke(index: Int, path: Uri) {
        fragment.imagePickerPaths.let {
            if (it.size > index) {
                it.removeAt(index)
            }
            if (it != null) {
                it.add(index, path)
            };
        }
    }
}
