/*
 * Supplies a ViewPager with one comparison page per title, pairing the first image with the image
 * one step past the page index.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.widgets.PicCompareView

class PreviewPagerAdapter(
    private val ctx: Context,
    private val titleList: MutableList<String>,
    private val imgList: MutableList<Int>
) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return titleList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Page n shows imgList[0] against imgList[n+1], so imgList needs at least titleList.size + 1
     * entries; for example, page 2 uses indices 0 and 3. The inflated view itself serves as the
     * key object, which isViewFromObject and destroyItem rely on.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageView = LayoutInflater.from(this.ctx)
            .inflate(R.layout.layout_preview_item, container, false)
        pageView.findViewById<PicCompareView>(R.id.iv_item)
            .setImageUrl(imgList[0], imgList[position + 1])
        container.addView(pageView)
        return pageView
    }

}
