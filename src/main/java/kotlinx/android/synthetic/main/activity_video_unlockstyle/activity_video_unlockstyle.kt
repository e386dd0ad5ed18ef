// kotlinx.android.synthetic stand-in for layout activity_video_unlockstyle: the views VideoUnlockStyleActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_video_unlockstyle

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R

val Activity.recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!
val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)!!
