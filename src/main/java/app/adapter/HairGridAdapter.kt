/*
 * Backs a RecyclerView of HairGridBean cells, each showing an effect image and a title. The
 * checked cell is drawn in the main colour with a selected frame. Clicks are passed as adapter
 * positions to an OnHairClickListener, and the host calls selectItem to make one item checked and
 * redraw.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HairGridBean
import image.ImageLoader

class HairGridAdapter(dataList: List<HairGridBean>) :
    RecyclerView.Adapter<HairGridAdapter.HairViewHolder>() {
    private var items: List<HairGridBean>
    /**
     * Must be set through setOnItemClickListener before any cell is tapped, or the lateinit access
     * throws.
     */
    lateinit var mOnItemClickListener: OnHairClickListener
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, which RecyclerView calls only after
     * a holder has been created.
     */
    lateinit var context: Context

    /**
     * Single choice: the item at position becomes checked and every other item unchecked. A
     * position outside the list unchecks all of them.
     */
    fun selectItem(position: Int) {
        for (i in 0..<items.size) {
            items[i].isChecked = position == i
        }
        notifyDataSetChanged()
    }

    interface OnHairClickListener {
        fun onItemClick(position: Int)
    }

    init {
        items = dataList
    }

    /**
     * Swaps the list without notifying, so the shown cells change only after a later notify or
     * selectItem call.
     */
    fun setItems(items: List<HairGridBean>) {
        this.items = items
    }

    fun setOnItemClickListener(listener: OnHairClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HairViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_face, parent, false)
        return HairViewHolder(view)
    }

    override fun onBindViewHolder(holder: HairViewHolder, position: Int) {
        ImageLoader.loadImage(context, items[position].effectUrl, holder.image)
        holder.title.text = items[position].title
        if (items[position].isChecked) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.main_color))
            holder.image.background = ContextCompat.getDrawable(context, R.drawable.shape_grid_selected)
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.image.background = ContextCompat.getDrawable(context, R.drawable.shape_grid_unselected)
        }
        holder.itemView.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class HairViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_avatar)
        val title: TextView = itemView.findViewById(R.id.tv_title)
    }
}
