/*
 * ViewPager extension shortcuts forwarding to ViewPagerUtils for stepping back, forward, or
 * forward with wrap-around.
 */
package cz.jalmevel.et_kutils

import androidx.viewpager.widget.ViewPager

fun ViewPager.previous(minus: Int = 0) = ViewPagerUtils.previous(this,minus)
fun ViewPager.next(plus: Int = 0) = ViewPagerUtils.next(this,plus)
fun ViewPager.nextOrFirst() = ViewPagerUtils.nextOrFirst(this)
