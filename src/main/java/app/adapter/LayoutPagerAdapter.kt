/*
 * Pages through an array of layout resource ids, inflating a page on request and removing it when
 * the pager destroys it.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class LayoutPagerAdapter() : PagerAdapter() {

    /**
     * Set only by the secondary constructor; the empty one leaves them unset, and reading them
     * then throws.
     */
    private lateinit var context: Context
    private lateinit var layoutList: IntArray

    constructor(context: Context, layoutList: IntArray) : this() {
        this.context = context
        this.layoutList = layoutList
    }

    override fun getCount(): Int = layoutList.size

    /**
     * instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, objvalue: Any): Boolean = view == objvalue

    override fun destroyItem(container: ViewGroup, position: Int, obj : Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(context, layoutList[position], null)
        container.addView(view)
        return view
    }

}
