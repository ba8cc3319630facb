/*
 * Callback with a single registrationDone notification for its implementer.
 */
package cz.jalmevel.cityguide.fragment

interface IEshopRegistrationDelegate {
    fun registrationDone()
}
