package cz.jalmevel.et_kutils.events

internal class DefaultEventsFragmentShowDataClosure1x7(private val receiver: Any?) :
        Function0<Unit> {
        override fun invoke() {
            (this.receiver as DefaultEventsFragment).showLocationPicker()
        }
    }
