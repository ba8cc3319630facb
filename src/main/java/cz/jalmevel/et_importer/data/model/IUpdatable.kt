package cz.jalmevel.et_importer.data.model

/**
 * Entita, kterou lze při importu aktualizovat podle updatableGuid (viz IUpdatableBaseDao)
 */
interface IUpdatable<T> {
    /**
     * Key by which an imported item finds the stored one it updates.
     */
    val updatableGuid: Long

    fun updateFrom(other: T)
}
