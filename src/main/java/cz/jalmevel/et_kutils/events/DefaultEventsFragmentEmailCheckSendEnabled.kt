/*
 * Each invoke casts the stored receiver to DefaultEventsFragment and calls its checkSendEnabled.
 */
package cz.jalmevel.et_kutils.events

internal class DefaultEventsFragmentEmailCheckSendEnabled(private val receiver: Any?) :
    Function0<Unit> {
    override fun invoke() {
        (this.receiver as DefaultEventsFragment).checkSendEnabled()
    }
}
