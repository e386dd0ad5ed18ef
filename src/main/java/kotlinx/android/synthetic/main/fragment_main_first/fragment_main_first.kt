// kotlinx.android.synthetic stand-in for layout fragment_main_first: the views MainFragment uses.
// (!! because android-all marks findViewById @Nullable.)
package kotlinx.android.synthetic.main.fragment_main_first

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dortera.qiancamera.R
import com.youth.banner.Banner

/**
 * Unlike the grid getters, banner does not throw. It gives null when the fragment has no view yet
 * or any more, or when the view holds no banner id, so callers must check for null. The star
 * projections leave both of Banner's type arguments unknown to the caller.
 */
val Fragment.banner: Banner<*, *>? get() = view?.findViewById<Banner<*, *>>(R.id.banner)
/**
 * requireView() throws IllegalStateException outside the span from onCreateView's return to
 * onDestroyView, so these ten getters work only while the view exists. Within that span, the !!
 * covers an id missing from the view.
 */
val Fragment.iv_main_grid1: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid1)!!
val Fragment.iv_main_grid2: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid2)!!
val Fragment.iv_main_grid3: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid3)!!
val Fragment.iv_main_grid4: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid4)!!
val Fragment.iv_main_grid5: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid5)!!
val Fragment.iv_main_grid6: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid6)!!
val Fragment.iv_main_grid7: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid7)!!
val Fragment.iv_main_grid8: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid8)!!
val Fragment.iv_main_grid9: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid9)!!
val Fragment.iv_main_grid10: TextView get() = requireView().findViewById<TextView>(R.id.iv_main_grid10)!!
