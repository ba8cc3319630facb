package cz.jalmevel.cityguide.fragment

internal class EditorItemFragmentGetInquryOfferWidgetsClosure(instance: EditorItemFragment) : Function0<Unit> by instance::sendData
