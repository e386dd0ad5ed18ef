// kotlinx.android.synthetic stand-in for layout fragment_main_camera: the views CameraActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.fragment_main_camera

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.widgets.AlphaTextView
import com.dortera.qiancamera.ui.widgets.ScanRectView

/**
 * PreviewView is the CameraX view. Like the rest, it is found anew on each read in the activity's
 * current content view.
 */
val Activity.previewView: PreviewView get() = findViewById<PreviewView>(R.id.previewView)!!
val Activity.srv: ScanRectView get() = findViewById<ScanRectView>(R.id.srv)!!
val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)!!
val Activity.tv_record: TextView get() = findViewById<TextView>(R.id.tv_record)!!
val Activity.atv: AlphaTextView get() = findViewById<AlphaTextView>(R.id.atv)!!
val Activity.tv_card_switch: TextView get() = findViewById<TextView>(R.id.tv_card_switch)!!
/**
 * tv_album and tv_take_photo carry a tv_ prefix but are cast to ImageView. The layout must declare
 * image views under these ids, or the read throws ClassCastException.
 */
val Activity.tv_album: ImageView get() = findViewById<ImageView>(R.id.tv_album)!!
val Activity.tv_take_photo: ImageView get() = findViewById<ImageView>(R.id.tv_take_photo)!!
