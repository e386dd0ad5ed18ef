// kotlinx.android.synthetic stand-in for layout activity_samplestyle: the views SampleStyleActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_samplestyle

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.dortera.qiancamera.R

/**
 * These eight getters search the activity's current content view when read, and nothing is cached.
 * After setContentView swaps layouts, a read finds the new layout's view or throws through the !!.
 */
val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.iv_pre: ImageView get() = findViewById<ImageView>(R.id.iv_pre)!!
val Activity.vv: VideoView get() = findViewById<VideoView>(R.id.vv)!!
val Activity.tvStyleName: TextView get() = findViewById<TextView>(R.id.tvStyleName)!!
val Activity.tv_sub_title: TextView get() = findViewById<TextView>(R.id.tv_sub_title)!!
val Activity.tvStyleStr2: TextView get() = findViewById<TextView>(R.id.tvStyleStr2)!!
/**
 * btnSample is cast to Button. An id bound to another view class in the layout fails here with
 * ClassCastException.
 */
val Activity.btnSample: Button get() = findViewById<Button>(R.id.btnSample)!!
