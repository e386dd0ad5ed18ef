// kotlinx.android.synthetic stand-in for layout activity_ai_scan: the views AiResultActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_ai_scan

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.google.android.material.appbar.AppBarLayout

/**
 * These names repeat the about-screen properties but live in another package, so a file should
 * import only one set, since importing both makes the names ambiguous. Each read runs findViewById
 * anew, so keep the view in a local for repeated use.
 */
val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
/**
 * The type argument acts as a cast, so if the view with that id has another class, the read throws
 * ClassCastException.
 */
val Activity.appbar_layout: AppBarLayout get() = findViewById<AppBarLayout>(R.id.appbar_layout)!!
val Activity.iv_img: ImageView get() = findViewById<ImageView>(R.id.iv_img)!!
val Activity.tv_title1: TextView get() = findViewById<TextView>(R.id.tv_title1)!!
val Activity.tv_info: TextView get() = findViewById<TextView>(R.id.tv_info)!!
val Activity.tv_jump_web: TextView get() = findViewById<TextView>(R.id.tv_jump_web)!!
val Activity.rl_shop: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_shop)!!
val Activity.recy_shop: RecyclerView get() = findViewById<RecyclerView>(R.id.recy_shop)!!
