package cz.jalmevel.cityguide.fragment

internal class EditorItemFragmentGetCollectionsEventWidgetsClosure(instance: EditorItemFragment) : Function0<Unit> by instance::sendData
