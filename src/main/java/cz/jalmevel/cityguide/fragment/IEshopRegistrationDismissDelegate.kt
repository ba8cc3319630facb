/*
 * Declares one callback that an implementer receives when registration is dismissed.
 */
package cz.jalmevel.cityguide.fragment

interface IEshopRegistrationDismissDelegate {
    /**
     * Registration was dismissed.
     */
    fun registrationDismissed()
}
