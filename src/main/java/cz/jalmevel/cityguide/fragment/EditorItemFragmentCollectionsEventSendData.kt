package cz.jalmevel.cityguide.fragment

/**
 * Invoking it calls sendData on the given fragment.
 */
internal class EditorItemFragmentCollectionsEventSendData(instance: EditorItemFragment) : Function0<Unit> by instance::sendData
