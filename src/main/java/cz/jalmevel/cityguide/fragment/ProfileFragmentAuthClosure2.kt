package cz.jalmevel.cityguide.fragment

import com.google.firebase.auth.FirebaseAuth

internal object ProfileFragmentAuthClosure2 : () -> FirebaseAuth {
    override fun invoke(): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }
}
