/*
 * Extends Control with its options; Room fills them with Option rows whose optionControl equals
 * this control's guid.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Option
import java.io.Serializable

class ControlFull: Control(), Serializable {

    @Relation(parentColumn = "guid", entityColumn = "optionControl") var options: List<Option> = emptyList()
}
