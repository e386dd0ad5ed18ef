/*
 * Feeds a ViewPager2 with one PicContentFragment per HotStyleTypesBean. Each bean's id serves as
 * the stable item id, which lets FragmentStateAdapter match saved fragment state to items when the
 * list changes. Created fragments are also kept by position in a map.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dortera.qiancamera.mvp.model.HotStyleTypesBean
import com.dortera.qiancamera.ui.fragment.PicContentFragment

class HotStyleAdapter(
    private val data: List<HotStyleTypesBean>,
    fragment: Fragment
) :
    FragmentStateAdapter(fragment) {

    /**
     * Entries are overwritten when a position is recreated, and this class never removes them.
     */
    val fragments = mutableMapOf<Int, Fragment>()

    override fun getItemCount() = data.size
    /**
     * Linear scan over data; it returns true only when some bean's id, widened to Long, equals
     * itemId.
     */
    override fun containsItem(itemId: Long): Boolean {
        for (bean: HotStyleTypesBean in data) {
            if (bean.id.toLong() == itemId) {
                return true
            }
        }
        return false
    }

    /**
     * Ids must be unique across data, or two positions would share one key in the adapter's state.
     */
    override fun getItemId(position: Int) = data[position].id.toLong()

    // each call makes a new fragment, as FragmentStateAdapter needs; fragments keeps the latest
    // one per position
    override fun createFragment(position: Int): Fragment {
        val fragment =
            PicContentFragment.newInstance(data[position].id, position)
        fragments[position] = fragment

        return fragment
    }


}
