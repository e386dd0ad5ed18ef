// kotlinx.android.synthetic stand-in for layout activity_prestyle: the views PreStyleActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_prestyle

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.widgets.PicCompareView

val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.iv_right_text: TextView get() = findViewById<TextView>(R.id.iv_right_text)!!
val Activity.hot_container: FrameLayout get() = findViewById<FrameLayout>(R.id.hot_container)!!
val Activity.iv_bg: ImageView get() = findViewById<ImageView>(R.id.iv_bg)!!
val Activity.sample_container: FrameLayout get() = findViewById<FrameLayout>(R.id.sample_container)!!
/**
 * The iv_ prefix does not fix the type: the getter casts to PicCompareView. The layout must
 * declare that class under this id, or the read throws ClassCastException.
 */
val Activity.iv_pre_view: PicCompareView get() = findViewById<PicCompareView>(R.id.iv_pre_view)!!
/**
 * vp_grid is read like the others: after setContentView, from scratch each time, with the !!
 * turning a missing id into NullPointerException.
 */
val Activity.vp_grid: ViewPager get() = findViewById<ViewPager>(R.id.vp_grid)!!
