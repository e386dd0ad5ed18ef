// kotlinx.android.synthetic stand-in for layout fragment_main_pic: the views PicFragment uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.fragment_main_pic

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * These getters go through requireView(), which throws IllegalStateException when the fragment's
 * view is not created yet or has been destroyed. Read them from onViewCreated until onDestroyView.
 */
val Fragment.iv_left_icon: ImageView get() = requireView().findViewById<ImageView>(R.id.iv_left_icon)!!
val Fragment.tv_title: TextView get() = requireView().findViewById<TextView>(R.id.tv_title)!!
val Fragment.v_line: View get() = requireView().findViewById<View>(R.id.v_line)!!
/**
 * srlMainPage is also declared in fragment_video_content with the same type. The two are distinct
 * extension properties in separate packages.
 */
val Fragment.srlMainPage: SmartRefreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage)!!
val Fragment.rvMainPage: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rvMainPage)!!
