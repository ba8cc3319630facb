package cz.jalmevel.cityguide

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import backend.BackendServer
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Runs the app as a phone does under Robolectric, against the backend stand-in on this machine. */
object AppHarness {

    /** The backend stand-in, started once; the remote config settings point the app at it. */
    val backend: BackendServer by lazy {
        BackendServer().start().also { server ->
            server.remoteConfigValues().forEach { (key, value) -> System.setProperty("remoteconfig.$key", value) }
            // Outside hosts (OpenWeatherMap) go through the JVM's HTTP proxy, the stand-in; loopback stays direct
            URI(server.baseUrl).let { System.setProperty("http.proxyHost", it.host); System.setProperty("http.proxyPort", "${it.port}") }
        }
    }

    /** Idles the main looper until [done] holds (the import and the network calls run on other threads). */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) {
        // The deadline is wall-clock time. Each round advances the main looper 20 ms and sleeps 25
        // ms of real time, so the other threads can progress.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            // On timeout, the message lists what the screen shows, to tell where start-up stopped.
            check(System.currentTimeMillis() < end) { "the app did not get there in $timeoutMs ms; the screen shows ${MainActivity.instance.let { visibleTexts(it) }}" }
            Thread.sleep(25)
        }
    }

    /** Runs a database query off the main thread, as Room wants. */
    fun <T> query(block: () -> T): T = Executors.newSingleThreadExecutor().let { e -> e.submit(Callable(block)).get().also { e.shutdown() } }

    /**
     * Launches MainActivity with the launcher intent and waits until the start-up shows the dashboard. The first start
     * shows the tutorial and opens the backend's promo (a detail) over it: the promo is handed to [onPromo], then closed
     * with Back; each tutorial page is handed to [onTutorialPage], then its button ("Další", on the last page "OK") tapped.
     */
    fun launch(onPromo: (List<String>) -> Unit = {}, onTutorialPage: (List<String>) -> Unit = {}): ActivityController<MainActivity> {
        backend
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("cz.jalmevel.cityguide", MainActivity::class.java.name)
        // setup runs create, start, resume and makes the activity visible.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        // Waits for whichever start screen comes first: tutorial, promo detail or dashboard.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container).let { it is TutorialTabFragment || it is DetailFragment } || activity.navigator.isDashboardAdded }
        settle(activity)
        // The promo is shown only on a first start, over the tutorial.
        if (activity.navigator.lastFragment is DetailFragment) {
            onPromo(visibleTexts(activity))
            activity.onBackPressed()
            settle(activity)
        }
        while (!activity.navigator.isDashboardAdded) {
            onTutorialPage(visibleTexts(activity))
            // A "Další" button means this is not the last page. If neither button is found, tap
            // fails with the screen's texts.
            tap(activity, if (findText("Další") != null) "Další" else "OK")
        }
        return controller
    }

    /**
     * Opens a link the way MainActivity opens one: an https link as a VIEW intent (a dynamic link, whose last path
     * segment is the item's guid); a cityguide:// link through MainActivity's navigator, with the section it names.
     */
    fun open(controller: ActivityController<MainActivity>, link: String) {
        if (link.startsWith("cityguide:")) {
            // Room is not queried on the main thread, hence query. An unknown link navigates with
            // a bare brief that carries only the URL.
            val section = query { App.database.sectionDao().loadBriefByGuidOrUrl(0, link) }
            controller.get().navigator.navigate(section ?: SectionBrief().apply { url = link })
        } else {
            // newIntent delivers the VIEW intent to the running activity.
            controller.newIntent(Intent(controller.get(), MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)))
        }
        settle(controller.get())
    }

    /** Idles until the screen's texts stay the same for a second (the screens load their data on other threads). */
    fun settle(activity: MainActivity) {
        // The screen counts as settled after 1 s without change. Every change restarts that
        // second, and waitFor's 30 s bounds the total.
        var last = visibleTexts(activity)
        var since = System.currentTimeMillis()
        waitFor {
            val now = visibleTexts(activity)
            if (now != last) { last = now; since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 1000
        }
    }

    /** The texts that the screen shows, in order: the toolbar title first, then the activity's and any dialog's over it. */
    fun visibleTexts(activity: MainActivity): List<String> {
        val texts = mutableListOf<String>()
        // The toolbar title comes first; a blank title is left out.
        activity.supportActionBar?.title?.toString()?.takeIf { it.isNotBlank() }?.let { texts += it }
        fun walk(view: View) {
            // isShown is false for a hidden view or one under a hidden parent, so whole hidden
            // subtrees are skipped.
            if (!view.isShown) return
            if (view is TextView) view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { texts += it }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        windowRoots().forEach { walk(it) }
        return texts
    }

    /** The root views of the windows on the screen, the topmost last (the activity's, then its dialogs and popups). */
    @Suppress("UNCHECKED_CAST")
    fun windowRoots(): List<View> {
        // Reads WindowManagerGlobal's mViews by reflection; it lists the window roots in the order
        // they were added.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        // A copy, so windows opened or closed later do not change the list the caller holds.
        return views.toList()
    }

    /** The text field, in the topmost window that has one, whose hint is [hint] (a required field's "*" left off). */
    fun field(hint: String): EditText? = windowRoots().reversed().firstNotNullOfOrNull { root ->
        find(root) { it is EditText && it.hint?.toString()?.removeSuffix("*") == hint }
    } as EditText?

    /** The shown view, in the topmost window that has one, whose text is [text]. */
    fun findText(text: String): View? = windowRoots().reversed().firstNotNullOfOrNull { root -> find(root) { it is TextView && it.text?.toString()?.trim() == text } }

    /** The first shown view under [root] that matches [match]. */
    fun find(root: View, match: (View) -> Boolean): View? {
        // Depth-first in child order, so the first match is returned.
        if (!root.isShown) return null
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Taps the text [text] where the screen shows it (see [tap]); the list is dragged up while it is further down. */
    fun tap(activity: MainActivity, text: String) {
        // Up to 6 swipes of a third of the screen height; swiping stops once the text is found.
        repeat(6) { if (findText(text) == null) swipe(activity, activity.window.decorView.height / 3) }
        tap(activity, findText(text) ?: error("no \"$text\" on the screen: ${visibleTexts(activity)}"))
    }

    /**
     * Taps [view] as a finger does: scrolled into sight if it is not (its list dragged up while another view, such as the
     * tab bar, covers it), then a touch down and up at its centre, dispatched to its window's root, so the view under
     * the finger that takes clicks gets it ([fx], [fy]: where in the view, as parts of its width and height). Then the
     * screen settles.
     */
    fun tap(activity: MainActivity, view: View, fx: Float = 0.5f, fy: Float = 0.5f) {
        val root = view.rootView
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // When the centre lies outside the root, the view is scrolled in immediately, then the
        // looper is idled so the new position applies.
        if (at[1] + view.height / 2 !in 0 until root.height) {
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            shadowOf(Looper.getMainLooper()).idle()
            view.getLocationInWindow(at)
        }
        // Up to 5 swipes of a quarter height while another clickable view covers the centre.
        for (i in 1..5) {
            val under = generateSequence(viewAt(root, at[0] + view.width / 2f, at[1] + view.height / 2f)) { it.parent as? View }.toList()
            // covered: a view that takes clicks, and is not the view's own, lies over its centre
            if (view in under || under.takeWhile { it !in generateSequence(view) { v -> v.parent as? View } }.none { it.isClickable }) break
            swipe(activity, root.height / 4)
            view.getLocationInWindow(at)
        }
        // fx and fy are fractions of the view's size: 0.5 and 0.5 is its centre.
        val x = at[0] + view.width * fx
        val y = at[1] + view.height * fy
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up comes 50 ms after the down, which makes a click and not a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(activity)
    }

    /** The deepest visible view under the window point ([x], [y]): the one that a finger there touches first. */
    private fun viewAt(view: View, x: Float, y: Float): View? {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Bounds are half-open, in window coordinates.
        if (view.visibility != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.width || y >= at[1] + view.height) return null
        // Children are tried last to first, since later children are drawn on top.
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) viewAt(view.getChildAt(i), x, y)?.let { return it }
        return view
    }

    /** Where a page sends the browser next (the backend's pages answer with a redirect). */
    fun redirect(url: String): Uri = (URL(url).openConnection() as HttpURLConnection).run { instanceFollowRedirects = false; Uri.parse(getHeaderField("Location")) }

    /**
     * Follows the redirect of the page that [web] loaded last (the backend's pages answer with one), as the web view
     * does: the app's web view client is asked first, and takes the navigation to the app's own links.
     */
    fun followRedirect(web: WebView) {
        // Fetches the redirect of the last loaded page directly. The client's return value is not
        // used.
        val next = redirect(shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = next
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    /** Saves the screen as a PNG. */
    fun screenshot(activity: MainActivity, file: File) {
        val root = activity.window.decorView
        // Size is held to at least 1 px, since createBitmap throws on a zero size before layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Drags a finger [dy] pixels up (down if negative) the middle of the screen, as a user scrolls a list; then the screen settles. */
    fun swipe(activity: MainActivity, dy: Int) {
        val root = activity.window.decorView
        val x = root.width / 2f
        // The drag starts at 80% height going up or 20% going down. For example, height 1500 and
        // dy 500 drag from 1200 to 700.
        val y = root.height * (if (dy > 0) 0.8f else 0.2f)
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            // Ten moves of a tenth of dy each, idling between them so the list follows the finger.
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The finger lifts 220 ms after the down, at the full distance.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y - dy, 0))
        settle(activity)
    }
}

/** Observes a repository's call until it is no longer LOADING, and gives its result. */
fun <T> LiveData<Resource<T>>.result(): Resource<T> {
    var last: Resource<T>? = null
    observeForever { last = it }
    // Either SUCCESS or ERROR ends the wait; only LOADING keeps it going.
    AppHarness.waitFor { last != null && last!!.status != Status.LOADING }
    return last!!
}
