package cz.jalmevel.cityguide.fragment

/**
 * Invoking it calls sendData on the given fragment.
 */
internal class EditorItemFragmentInquryOfferSendData(instance: EditorItemFragment) : Function0<Unit> by instance::sendData
