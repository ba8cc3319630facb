/*
 * Pages through a fixed list of views. Each page's key object is the view itself: it is added to
 * the container when instantiated and removed when destroyed, so isViewFromObject compares by
 * identity.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class WizardPagerAdapter(val views: List<View>) : PagerAdapter() {

	override fun instantiateItem(collection: ViewGroup, position: Int): Any {
		collection.addView(views[position])
		return views[position]
	}

	override fun getCount(): Int = views.size

	override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
		container.removeView(obj as View)
	}

	override fun isViewFromObject(view: View, obj: Any): Boolean {
		return view === obj
	}
}
