// kotlinx.android.synthetic stand-in for layout activity_change_id_photo: the views ChangeIDPhotoActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_change_id_photo

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.widgets.PhotoWrpView

/**
 * Each getter searches the activity's current view tree on every read and keeps nothing. Read it
 * only after setContentView has installed a layout holding this id; otherwise the !! throws
 * NullPointerException.
 */
val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)!!
val Activity.iv_next: TextView get() = findViewById<TextView>(R.id.iv_next)!!
/**
 * If the view under this id is not a PhotoWrpView, the cast fails with ClassCastException when
 * this property is read, not when the layout is inflated.
 */
val Activity.photoWrpView: PhotoWrpView get() = findViewById<PhotoWrpView>(R.id.photoWrpView)!!
val Activity.bgColorRv: RecyclerView get() = findViewById<RecyclerView>(R.id.bgColorRv)!!
val Activity.inchRv: RecyclerView get() = findViewById<RecyclerView>(R.id.inchRv)!!
