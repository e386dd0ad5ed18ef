/*
 * Serves a fixed set of RecyclerViews as ViewPager pages, titled from titles. Both lists are read
 * by the same position, so pages must have at least as many entries as titles.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

class RecyclerPagerAdapter(
    private val titles: List<String>,
    private val pages: List<RecyclerView>
) : PagerAdapter() {

    override fun getCount(): Int {
        return titles.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = pages[position]
        container.addView(recyclerView)
        return recyclerView
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * POSITION_NONE makes the pager drop and re-instantiate every page on notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
