/*
 * Lists inch size labels and marks one row as selected by giving it a different background
 * drawable. The selected index starts at 0 and changes only through setSelectedPosition, which
 * rebinds every row. A tap only reports its position to the listener, so the listener decides
 * whether to call setSelectedPosition.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R

class InchAdapter(private val dataList: List<String>) :
    RecyclerView.Adapter<InchAdapter.InchViewHolder>() {
    /**
     * An index outside the list leaves every row with the unselected background.
     */
    private var selectedIndex: Int = 0
    /**
     * Must be set through setItemClickListener before any row is tapped, because handleItemClick
     * reads it without a check.
     */
    lateinit var mOnItemClickListener: OnItemClickListener

    inner class InchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_inch)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setSelectedPosition(position: Int) {
        selectedIndex = position
        // Rebinds every row so that both the old and the new selected row redraw their
        // backgrounds.
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: InchViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.textView.text = dataList[position]
        if (position == selectedIndex) {
            holder.itemView.setBackgroundResource(R.drawable.item_inch_selected)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_inch_unselected)
        }
        holder.itemView.setOnClickListener { view ->
            handleItemClick(position, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_inch, parent, false)
        return InchViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    private fun handleItemClick(position: Int, view: View) {
        mOnItemClickListener.onItemClick(position)
    }
}
