package cz.jalmevel.cityguide.preparator

import androidx.room.Entity

/**
 * Hodnota atributu (výběr z více možností), kterou čte AttributeDao.getUsedOptionsValues
 */
@Entity(tableName = "attrValue", primaryKeys = ["attrGuid", "value"])
class AttrValue(
    var attrGuid: Long,
    var value: String
)
