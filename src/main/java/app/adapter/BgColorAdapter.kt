/*
 * Shows a list of color strings as selectable swatches, with only the one at selectedPosition
 * checked. A caller sets the listener and receives clicked positions through it. It then calls
 * setSelectedPosition to move the check, which rebinds every row.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.widgets.BgChooseView

class BgColorAdapter(private val dataList: MutableList<String>) :
    RecyclerView.Adapter<BgColorAdapter.BgColorViewHolder>() {

    /**
     * Index of the checked swatch. It starts at the first item, and an index outside the list
     * leaves no swatch checked.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
        notifyDataSetChanged()
    }

    lateinit var mOnItemClickListener: OnColorClickListener

    fun setListener(listener: OnColorClickListener) {
        this.mOnItemClickListener = listener
    }

    inner class BgColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: BgChooseView = itemView.findViewById(R.id.bcv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgColorViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_bg_color, parent, false)
        return BgColorViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: BgColorViewHolder, position: Int) {
        holder.colorView.setColor(dataList[position])
        holder.colorView.setChecked(position == selectedPosition)
        // The listener must be set before any click, or the lateinit access throws.
        holder.itemView.setOnClickListener {
            mOnItemClickListener.onColorClick(position)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    interface OnColorClickListener {
        fun onColorClick(position: Int)
    }
}
