// kotlinx.android.synthetic stand-in for layout activity_check_id_photo: the views CheckIDPhotoActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_check_id_photo

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dortera.qiancamera.R

val Activity.img_check: ImageView get() = findViewById<ImageView>(R.id.img_check)!!
val Activity.tv_result_info: TextView get() = findViewById<TextView>(R.id.tv_result_info)!!
val Activity.btn_back: Button get() = findViewById<Button>(R.id.btn_back)!!
