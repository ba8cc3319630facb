package cz.jalmevel.cityguide.model

import java.io.Serializable

class SectionFull() : SectionBrief(), Serializable {
    var items: List<ItemFull> = listOf()

    companion object {
        fun fromBrief(s: SectionBrief): SectionFull {
            val sn = SectionFull()
            sn.guid = s.guid
            sn.updateFrom(s)
            sn.controls = s.controls
            return sn
        }
    }
}
