/*
 * Moves a ViewPager's current page relative to its adapter's item count; every method does nothing
 * when no adapter is set.
 */
package cz.jalmevel.et_kutils

import androidx.viewpager.widget.ViewPager

class ViewPagerUtils {
    companion object {

        fun  previous(vp: ViewPager, minus: Int = 0) {
            if (vp.currentItem == 0) return
            vp.adapter?.let { a ->
                val i = a.count
                vp.currentItem = (vp.currentItem - minus - 1) % i
            }
        }

        fun  next(vp: ViewPager, plus: Int = 0) {
            vp.adapter?.let { a ->
                val i = a.count
                // Stops when page plus offset equals the last index: with 5 pages, page 3 and plus
                // 1 stays put, while page 2 and plus 1 moves to 4.
                if (i == 0 || vp.currentItem + plus == i -1) return
                vp.currentItem = (vp.currentItem + plus + 1) % i
            }
        }

        fun  nextOrFirst(vp: ViewPager) {
            vp.adapter?.let { a ->
                val i = a.count
                if (i == 0) return
                if (vp.currentItem == i - 1) {
                    vp.currentItem = 0
                } else {
                    vp.currentItem = (vp.currentItem + 1) % i
                }
            }
        }

    }
}
