package cz.jalmevel.et_kutils

import android.app.Application

open class BaseApp : Application() {
    companion object {
        lateinit var instance: BaseApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initialize()
    }

    open fun initialize() {
        FlipperManager.init(this)
    }
}
