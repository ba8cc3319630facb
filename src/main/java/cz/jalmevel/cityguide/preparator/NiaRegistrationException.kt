/*
 * IOException that carries a title and a message for display. As an IOException, it can be thrown
 * from OkHttp interceptors.
 */
package cz.jalmevel.cityguide.preparator

import java.io.IOException

class NiaRegistrationException(
    val etTitle : String?,
    val etMessage : String?
) : IOException()
