/*
 * Supplies the root action bar controls as LiveData taken straight from the control DAO of
 * App.database, with no filtering of its own.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.preparator.Control

internal object CityguideViewModelControlsRootActionBarInit : () -> LiveData<List<Control>> {
    override fun invoke(): LiveData<List<Control>> {
        return App.database.controlDao().loadRootActionBarControls()
    }
}
