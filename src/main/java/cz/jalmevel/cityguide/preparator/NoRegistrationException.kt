/*
 * IOException with no message or fields, used only as a marker type.
 */
package cz.jalmevel.cityguide.preparator

import java.io.IOException

class NoRegistrationException : IOException()
