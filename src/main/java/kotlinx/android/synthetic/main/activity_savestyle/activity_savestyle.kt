// kotlinx.android.synthetic stand-in for layout activity_savestyle: the views SaveStyleActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_savestyle

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dortera.qiancamera.R

val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.iv_img: ImageView get() = findViewById<ImageView>(R.id.iv_img)!!
val Activity.tvSaveLeft: TextView get() = findViewById<TextView>(R.id.tvSaveLeft)!!
val Activity.tvSaveRight: TextView get() = findViewById<TextView>(R.id.tvSaveRight)!!
