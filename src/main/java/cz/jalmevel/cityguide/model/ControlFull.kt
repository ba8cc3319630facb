package cz.jalmevel.cityguide.model

import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Option
import java.io.Serializable

class ControlFull: Control(), Serializable {

    var options: List<Option> = emptyList()
}
