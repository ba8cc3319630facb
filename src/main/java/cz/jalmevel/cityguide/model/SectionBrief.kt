package cz.jalmevel.cityguide.model

import cz.jalmevel.cityguide.preparator.Section

import java.io.Serializable

open class SectionBrief : Section(), Serializable {
    var controls: List<ControlFull> = listOf()

    fun clone(): SectionBrief {
        val s = SectionBrief()
        s.guid = guid
        s.updateFrom(this)
        s.controls = controls
        return s
    }
}
