/*
 * Provides a ViewPager with exactly two pages: page 0 shows the original text and page 1 the
 * translation. Each page has its own colored title and a copy button. Each inflated page view
 * serves as its own key object, so isViewFromObject compares the view with that key and
 * destroyItem removes it. Returning POSITION_NONE makes a data-set change rebuild both pages.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.dortera.qiancamera.R
import com.dortera.qiancamera.utils.ToastUtils

import com.dortera.qiancamera.utils.ClipboardUtils

class TranslatePagerAdapter(private val context: Context, private val data: List<String>) :
    PagerAdapter() {

    override fun getCount(): Int {
        // The page count is fixed regardless of data size. When data is non-empty it needs at
        // least two entries, since page 1 reads data[1].
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) "原文" else "翻译"
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    @SuppressLint("CutPasteId")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent and added to the container below; the returned view is the key
        // later passed to destroyItem.
        val view = View.inflate(context, R.layout.item_trans_pager, null)
        val textTv = view.findViewById<TextView>(R.id.text)
        val titleTv = view.findViewById<TextView>(R.id.text_title)
        val copyView = view.findViewById<ImageView>(R.id.copy_iv_1)

        if (position == 0) {
            titleTv.text = "原文："
            titleTv.setTextColor(context.resources.getColor(R.color.main_mints))

        } else {
            titleTv.text = "翻译："
            titleTv.setTextColor(context.resources.getColor(R.color.red))
        }
        // With empty data the page shows only its title, and the copy button gets no listener.
        if (data.isNotEmpty()) {
            textTv.text = data[position]

            copyView.setOnClickListener {
                ToastUtils.show(context, "复制成功")
                ClipboardUtils.copyText(data[position])
            }

        }

        container.addView(view)
        return view
    }

    override fun getItemPosition(`object`: Any): Int {
        // Marks every page as changed, so notifyDataSetChanged destroys and re-instantiates both
        // pages with the current data.
        return POSITION_NONE

    }


}
