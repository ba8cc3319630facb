package cz.jalmevel.cityguide

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The run command (README): starts the backend stand-in and the app under Robolectric, prints the screen and saves a PNG,
 * then opens each link of -Dlinks (space separated) and prints the screen again.
 * Not one of the tests: surefire picks it only when asked by name (-Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    @Test
    fun run() {
        // The callback increments page before printing, so tutorial pages are numbered from 1.
        var page = 0
        val controller = AppHarness.launch({ promo ->
            println("== promo shown over the tutorial (closed with Back)")
            promo.forEach { println("  $it") }
        }) { texts ->
            println("== tutorial page ${++page}")
            texts.forEach { println("  $it") }
        }
        val activity = controller.get()
        println("backend stand-in: ${AppHarness.backend.baseUrl}")
        show(activity, "start", 0)
        // An absent or empty property gives no links; repeated spaces leave blanks, which are
        // dropped.
        System.getProperty("links", "").split(' ').filter { it.isNotBlank() }.forEachIndexed { i, link ->
            AppHarness.open(controller, link)
            // The start screen is saved as screen-0; each link, in order, is saved as 1, 2 and so
            // on, overwriting earlier runs.
            show(activity, link, i + 1)
        }
    }

    private fun show(activity: MainActivity, what: String, index: Int) {
        // The path is relative to the working directory.
        val png = File("target/screens/screen-$index.png")
        AppHarness.screenshot(activity, png)
        println("== $what (${png.path})")
        AppHarness.visibleTexts(activity).forEach { println("  $it") }
    }
}
