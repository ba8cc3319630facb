package cz.jalmevel.et_importer.data

/**
 * Výchozí konfigurace klienta importu
 */
class DefaultClientConfig() : BasePreparatorClientConfig()
