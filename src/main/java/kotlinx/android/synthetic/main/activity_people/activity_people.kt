// kotlinx.android.synthetic stand-in for layout activity_people: the views PeopleImgActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_people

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
 * hot_root and hot_container share one type, so only the id tells them apart; the cast cannot
 * catch a wrong id.
 */
val Activity.hot_root: FrameLayout get() = findViewById<FrameLayout>(R.id.hot_root)!!
val Activity.iv_bg: ImageView get() = findViewById<ImageView>(R.id.iv_bg)!!
val Activity.hot_container: FrameLayout get() = findViewById<FrameLayout>(R.id.hot_container)!!
/**
 * rv_tab and rv_people are two RecyclerViews in one layout. Each read walks the view tree again,
 * so code setting up a list can read it once and keep the result.
 */
val Activity.rv_tab: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_tab)!!
val Activity.rv_people: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_people)!!
