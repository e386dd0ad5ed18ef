// kotlinx.android.synthetic stand-in for layout activity_aboutus: the views AboutusActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_aboutus

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dortera.qiancamera.R

/**
 * Each property runs findViewById again on every read, with no caching, against the activity's
 * current content view. Reading one before setContentView, or on a layout without that id, throws
 * NullPointerException.
 */
val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.ivAboutasIcon: ImageView get() = findViewById<ImageView>(R.id.ivAboutasIcon)!!
val Activity.tvAboutasVersion: TextView get() = findViewById<TextView>(R.id.tvAboutasVersion)!!
val Activity.tvAboutasService: TextView get() = findViewById<TextView>(R.id.tvAboutasService)!!
val Activity.tvAboutasPolicy: TextView get() = findViewById<TextView>(R.id.tvAboutasPolicy)!!
