// kotlinx.android.synthetic stand-in for layout activity_contactus: the views ContactusActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_contactus

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dortera.qiancamera.R

val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.tv_wechat: TextView get() = findViewById<TextView>(R.id.tv_wechat)!!
val Activity.tv_phone: TextView get() = findViewById<TextView>(R.id.tv_phone)!!
