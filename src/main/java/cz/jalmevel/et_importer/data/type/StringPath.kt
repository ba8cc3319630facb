package cz.jalmevel.et_importer.data.type

/**
 * Cesta (URL) k souboru, který import stáhl do interního úložiště (viz StringPathTypeConverter)
 */
class StringPath(val value: String) {
    /**
     * Returns the raw value, so string templates give the path unchanged.
     */
    override fun toString(): String = value
}
