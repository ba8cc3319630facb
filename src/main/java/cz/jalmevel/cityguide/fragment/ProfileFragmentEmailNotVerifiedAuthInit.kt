/*
 * Function object that returns the default FirebaseAuth instance each time it is invoked.
 */
package cz.jalmevel.cityguide.fragment

import com.google.firebase.auth.FirebaseAuth

internal object ProfileFragmentEmailNotVerifiedAuthInit : () -> FirebaseAuth {
    override fun invoke(): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }
}
