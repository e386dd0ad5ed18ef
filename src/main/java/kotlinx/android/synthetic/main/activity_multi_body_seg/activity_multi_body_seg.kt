// kotlinx.android.synthetic stand-in for layout activity_multi_body_seg: the views MultiBodySegActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_multi_body_seg

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R

val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.iv_right_text: TextView get() = findViewById<TextView>(R.id.iv_right_text)!!
/**
 * fl_body_root and hot_container are both FrameLayout, and the type argument only chooses the
 * cast. Swapping the two ids would compile and hand back the wrong container with no error.
 */
val Activity.fl_body_root: FrameLayout get() = findViewById<FrameLayout>(R.id.fl_body_root)!!
val Activity.hot_container: FrameLayout get() = findViewById<FrameLayout>(R.id.hot_container)!!
/**
 * The list is looked up afresh on each read. Read it after setContentView, since before that
 * findViewById finds nothing and the !! throws.
 */
val Activity.recy_choose: RecyclerView get() = findViewById<RecyclerView>(R.id.recy_choose)!!
