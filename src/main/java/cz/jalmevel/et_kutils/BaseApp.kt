package cz.jalmevel.et_kutils

import android.app.Application
import android.content.Context

open class BaseApp : Application() {
    companion object {
        /**
         * Reading this before attachBaseContext throws UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApp
    }

    // The manifest's receivers can be made before onCreate (Robolectric makes them at once) and read appContext.
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initialize()
    }

    /**
     * Subclasses that override this skip FlipperManager.init unless they call super.
     */
    open fun initialize() {
        FlipperManager.init(this)
    }
}
