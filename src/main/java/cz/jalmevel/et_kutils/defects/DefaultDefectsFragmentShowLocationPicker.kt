/*
 * Callable that has the fragment show its location picker.
 */
package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentShowLocationPicker(private val fragment: DefaultDefectsFragment) : () -> Unit {
    override fun invoke() {
        fragment.showLocationPicker()
    }

}
