/*
 * Creates a Retrofit implementation of interface K from the config's retrofit object, using a new
 * DefaultClientConfig when none is passed.
 */
package cz.jalmevel.et_importer.experimental

import cz.jalmevel.et_importer.data.BasePreparatorClientConfig
import cz.jalmevel.et_importer.data.DefaultClientConfig

class ClientCreator {
    companion object {
        inline fun <reified K> create(cfg: BasePreparatorClientConfig = DefaultClientConfig()): K {
            return cfg.retrofit.create(K::class.java)
        }
    }
}
