// kotlinx.android.synthetic stand-in for layout fragment_video_content: the views VideoContentFragment uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.fragment_video_content

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Fragment.srlMainPage: SmartRefreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage)!!
val Fragment.rv_video_list: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.rv_video_list)!!
