// kotlinx.android.synthetic stand-in for layout activity_video_loading: the views VideoLoadingActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_video_loading

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import com.dortera.qiancamera.R

val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
/**
 * v_line is typed as plain View, so any view class under this id passes the cast; only a missing
 * id fails, through the !!.
 */
val Activity.v_line: View get() = findViewById<View>(R.id.v_line)!!
val Activity.video_view: VideoView get() = findViewById<VideoView>(R.id.video_view)!!
/**
 * progressbar and tv_progress are separate lookups. Code that updates both on each step runs two
 * tree searches per update unless it keeps the views.
 */
val Activity.progressbar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressbar)!!
val Activity.tv_progress: TextView get() = findViewById<TextView>(R.id.tv_progress)!!
