/*
 * Shared default configuration, used by BlockRenderer whenever no custom BlockConfig is passed.
 */
package cz.jalmevel.et_kutils.html.utils

object BlockConfigDefault : BlockConfig() {

}
