package cz.jalmevel.et_kutils.events

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DefaultEventsFragmentShowDataClosure1x9(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, DefaultEventsFragment::class.java, "checkSendEnabled", "checkSendEnabled()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (this.receiver as DefaultEventsFragment).checkSendEnabled()
    }
}
