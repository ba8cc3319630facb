package cz.jalmevel.cityguide.config

import android.content.Context
import timber.log.Timber

object ConfigManager {

    /**
     * The Config of the running flavour: `<applicationId>.config.Config` when the flavour has one, else the base Config.
     */
    fun getConfigClass(context: Context): Config {
        val flavourClassName = "${context.packageName}.config.Config"
        // The base Config is never loaded by reflection, since it is built directly below.
        if (flavourClassName != Config::class.java.name) {
            try {
                val flavourClass = Class.forName(flavourClassName)
                // A class of that name that is not a Config is ignored, and the base Config is
                // used.
                if (Config::class.java.isAssignableFrom(flavourClass)) {
                    return flavourClass.getDeclaredConstructor().newInstance() as Config
                }
            } catch (e: ClassNotFoundException) {
                // no flavour config: the base one
            } catch (e: ReflectiveOperationException) {
                // Other reflection failures are logged and also fall back to the base Config.
                Timber.e(e, "Config of $flavourClassName can not be made")
            }
        }
        return Config()
    }
}
