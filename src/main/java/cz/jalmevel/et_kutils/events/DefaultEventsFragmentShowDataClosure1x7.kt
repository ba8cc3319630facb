package cz.jalmevel.et_kutils.events

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DefaultEventsFragmentShowDataClosure1x7(receiver: Any?) :
        FunctionReferenceImpl(0, receiver, DefaultEventsFragment::class.java, "showLocationPicker", "showLocationPicker()V", 0),
        Function0<Unit> {
        override fun invoke() {
            (this.receiver as DefaultEventsFragment).showLocationPicker()
        }
    }
