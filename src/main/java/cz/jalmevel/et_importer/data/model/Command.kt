/*
 * Room entity keyed only by guid; updatableGuid returns that key and updateFrom copies nothing, as
 * the entity has no other field.
 */
package cz.jalmevel.et_importer.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Příkaz z importu uložený v DB
 */
@Entity(tableName = "command")
class Command : IUpdatable<Command> {
    @PrimaryKey
    @ColumnInfo(name = "guid")
    var guid: Long = 0

    override val updatableGuid: Long
        get() = guid

    override fun updateFrom(other: Command) {
    }
}
