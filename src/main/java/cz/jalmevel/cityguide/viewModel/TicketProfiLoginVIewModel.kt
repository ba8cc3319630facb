/*
 * Holds the login form's credentials and derives whether sending is enabled.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TicketProfiLoginVIewModel : ViewModel() {

    val login by lazy { MutableLiveData<String?>() }
    val password by lazy { MutableLiveData<String?>() }

    /**
     * Both sources run the same check, so the flag is true only when login and password are both
     * non-blank, whichever changed last. It has no value until either field is set.
     */
    val sendButtonEnable by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(login) {
                postValue(!login.value.isNullOrBlank() && !password.value.isNullOrBlank())
            }

            addSource(password) {
                postValue(!login.value.isNullOrBlank() && !password.value.isNullOrBlank())
            }
        }
    }
}
