// kotlinx.android.synthetic stand-in for layout activity_scan: the views ScanActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_scan

import android.app.Activity
import android.widget.ImageView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.widgets.ScanView

val Activity.pre_iv: ImageView get() = findViewById<ImageView>(R.id.pre_iv)!!
val Activity.sv: ScanView get() = findViewById<ScanView>(R.id.sv)!!
val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)!!
