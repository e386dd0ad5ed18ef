// kotlinx.android.synthetic stand-in for layout activity_album_mask: the views AlbumMaskActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_album_mask

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dortera.qiancamera.R

val Activity.rlGo: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rlGo)!!
val Activity.iv_img: ImageView get() = findViewById<ImageView>(R.id.iv_img)!!
val Activity.iv_img_hand: ImageView get() = findViewById<ImageView>(R.id.iv_img_hand)!!
val Activity.tv: TextView get() = findViewById<TextView>(R.id.tv)!!
