// kotlinx.android.synthetic stand-in for layout activity_face: the views ChangeFaceActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_face

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.dortera.qiancamera.R

/**
 * Every read repeats the lookup in the activity's current content view. Code that touches this
 * icon many times, as in a loop, can keep the result in a local.
 */
val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.iv_right_text: TextView get() = findViewById<TextView>(R.id.iv_right_text)!!
val Activity.hot_container: FrameLayout get() = findViewById<FrameLayout>(R.id.hot_container)!!
val Activity.iv_bg: ImageView get() = findViewById<ImageView>(R.id.iv_bg)!!
/**
 * A read before setContentView, or under a layout without xtLayout, ends in NullPointerException
 * from the !!. A view of another class under this id throws ClassCastException instead.
 */
val Activity.xtLayout: XTabLayout get() = findViewById<XTabLayout>(R.id.xtLayout)!!
val Activity.view_pager: ViewPager get() = findViewById<ViewPager>(R.id.view_pager)!!
