// kotlinx.android.synthetic stand-in for layout activity_order_record: the views OrderRecordActivity uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.activity_order_record

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Activity.iv_left_icon: ImageView get() = findViewById<ImageView>(R.id.iv_left_icon)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
/**
 * Here the right-hand title text is tv_right, while other title bars in these layouts use
 * iv_right_text. Code copied between activities must use the id this layout has.
 */
val Activity.tv_right: TextView get() = findViewById<TextView>(R.id.tv_right)!!
/**
 * A view of another class under srl_drawcash throws ClassCastException when this property is read,
 * not when the layout is inflated.
 */
val Activity.srl_drawcash: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.srl_drawcash)!!
val Activity.recy_drawcash: RecyclerView get() = findViewById<RecyclerView>(R.id.recy_drawcash)!!
