/*
 * Boolean gates for waste requests: authenticate with a non-blank token or a registration;
 * continue only with a token, when idle, and unless canAccess is false, since null passes.
 */
package cz.jalmevel.cityguide.utils

internal object WasteAccess {
    fun currentOwner(): String? = NiaPrefs.currentOwner()

    fun useAuthenticatedRequest(token: String?, registered: Boolean): Boolean =
        !token.isNullOrBlank() || registered

    fun canContinue(token: String?, canAccess: Boolean?, busy: Boolean): Boolean =
        !token.isNullOrBlank() && canAccess != false && !busy
}
