/*
 * Holds no state of its own beyond the ViewModel lifecycle scope.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.ViewModel

class EshopViewModel : ViewModel()
