package cz.jalmevel.et_importer.data.model

/**
 * Kontejner příkazů z importu; příkazy provádí CommandsTypeAdapter už při čtení XML
 */
class Commands
