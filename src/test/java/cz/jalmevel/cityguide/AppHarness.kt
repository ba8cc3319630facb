package cz.jalmevel.cityguide

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import backend.BackendServer
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Runs the app as a phone does under Robolectric, against the backend stand-in on this machine. */
object AppHarness {

    /** The backend stand-in, started once; the remote config settings point the app at it. */
    val backend: BackendServer by lazy {
        BackendServer().start().also { server ->
            server.remoteConfigValues().forEach { (key, value) -> System.setProperty("remoteconfig.$key", value) }
        }
    }

    /** Idles the main looper until [done] holds (the import and the network calls run on other threads). */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "the app did not get there in $timeoutMs ms; the screen shows ${MainActivity.instance.let { visibleTexts(it) }}" }
            Thread.sleep(25)
        }
    }

    /** Runs a database query off the main thread, as Room wants. */
    fun <T> query(block: () -> T): T = Executors.newSingleThreadExecutor().let { e -> e.submit(Callable(block)).get().also { e.shutdown() } }

    /**
     * Launches MainActivity with the launcher intent and waits until the start-up shows the dashboard. The first start
     * opens the backend's promo (a detail) over the dashboard: it is handed to [onPromo], then closed with Back.
     */
    fun launch(onPromo: (List<String>) -> Unit = {}): ActivityController<MainActivity> {
        backend
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("cz.jalmevel.cityguide", MainActivity::class.java.name)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitFor { controller.get().navigator.isDashboardAdded }
        settle(controller.get())
        if (controller.get().navigator.lastFragment is DetailFragment) {
            onPromo(visibleTexts(controller.get()))
            controller.get().onBackPressed()
            settle(controller.get())
        }
        return controller
    }

    /**
     * Opens a link the way MainActivity opens one: an https link as a VIEW intent (a dynamic link, whose last path
     * segment is the item's guid); a cityguide:// link through MainActivity's navigator, with the section it names.
     */
    fun open(controller: ActivityController<MainActivity>, link: String) {
        if (link.startsWith("cityguide:")) {
            val section = query { App.database.sectionDao().loadBriefByGuidOrUrl(0, link) }
            controller.get().navigator.navigate(section ?: SectionBrief().apply { url = link })
        } else {
            controller.newIntent(Intent(controller.get(), MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)))
        }
        settle(controller.get())
    }

    /** Idles until the screen's texts stay the same for a second (the screens load their data on other threads). */
    fun settle(activity: MainActivity) {
        var last = visibleTexts(activity)
        var since = System.currentTimeMillis()
        waitFor {
            val now = visibleTexts(activity)
            if (now != last) { last = now; since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 1000
        }
    }

    /** The texts that the screen shows, in order: the toolbar title first. */
    fun visibleTexts(activity: MainActivity): List<String> {
        val texts = mutableListOf<String>()
        activity.supportActionBar?.title?.toString()?.takeIf { it.isNotBlank() }?.let { texts += it }
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView) view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { texts += it }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Saves the screen as a PNG. */
    fun screenshot(activity: MainActivity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** Observes a repository's call until it is no longer LOADING, and gives its result. */
fun <T> LiveData<Resource<T>>.result(): Resource<T> {
    var last: Resource<T>? = null
    observeForever { last = it }
    AppHarness.waitFor { last != null && last!!.status != Status.LOADING }
    return last!!
}
