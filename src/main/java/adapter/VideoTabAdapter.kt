package adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dortera.qiancamera.ui.fragment.VideoContentFragment

/**
 * One VideoContentFragment per video category title, which it gets as VIDEO_TYPE. The titles list
 * is the caller's and may be refilled; each page is keyed by its title.
 */
class VideoTabAdapter(private val titles: List<String>, fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = titles.size

    override fun getItemId(position: Int): Long = titles[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = titles.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment = VideoContentFragment().apply {
        arguments = Bundle().apply { putString("VIDEO_TYPE", titles[position]) }
    }
}
