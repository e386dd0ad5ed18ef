/*
 * Lists a background image, then person images, then a trailing add cell while fewer than maxCount
 * items exist. All cells use the same item layout but are bound by different holder classes.
 * getItemViewType chooses the holder created in onCreateViewHolder, and onBindViewHolder binds
 * according to the holder class. Taps go to an ItemClickListener, and the host decides what
 * select, add or close mean. The host calls toggleSelected or clearSelected, which move
 * selectedIndex and rebind every row, so only the selected person shows its close button and mask.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import image.ImageLoader

class PersonAdapter(private val items: List<Any?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Item count at which the add cell is no longer offered.
     */
    private val maxCount: Int = 10
    /**
     * -1 means no person is selected; only this class changes it.
     */
    var selectedIndex: Int = -1
        private set
    lateinit var mOnItemClickListener: ItemClickListener

    interface ItemClickListener {
        fun onSelect(position: Int)
        fun onAdd(position: Int)

        fun onClose(position: Int)
    }

    fun toggleSelected(position: Int) {
        if (selectedIndex == position) {
            // If the same item is clicked twice, hide the overlay views
            selectedIndex = -1
        } else {
            // Otherwise, show the overlay views for the selected item
            selectedIndex = position
        }
        notifyDataSetChanged()
    }

    /** No row is selected any more (the selected one was closed); every row is bound anew. */
    fun clearSelected() {
        selectedIndex = -1
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * Every branch inflates the same layout; only the holder class differs, and with it how
     * onBindViewHolder treats the cell. An unknown view type falls back to a person cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            9997 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_choose_img, parent, false)
                AddViewHolder(view)
            }

            9999 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_choose_img, parent, false)
                BackgroundViewHolder(view)
            }

            9998 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_choose_img, parent, false)
                PersonViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_choose_img, parent, false)
                PersonViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        when (holder) {
            is PersonViewHolder -> {
                holder.text.text = "人物"
                // A person cell shows its overlay only when its position equals selectedIndex, so
                // a rebind after toggleSelected hides the overlay on every other row.
                ImageLoader.loadImage(context, items[position], holder.image)
                if (selectedIndex == position) {
                    holder.closeButton.visibility = View.VISIBLE
                    holder.mask.visibility = View.VISIBLE
                } else {
                    holder.closeButton.visibility = View.GONE
                    holder.mask.visibility = View.GONE
                }
                holder.image.setOnClickListener {
                    mOnItemClickListener.onSelect(position)
                }
                holder.closeButton.setOnClickListener {
                    mOnItemClickListener.onClose(position)
                }
            }

            is AddViewHolder -> {
                // The add cell reads nothing from items, since its position is one past the last
                // item.
                ImageLoader.loadImage(context, R.mipmap.ic_bodyseg_add, holder.image)
                holder.itemView.setOnClickListener {
                    // 处理添加布局的点击事件
                    mOnItemClickListener.onAdd(position)
                }
                holder.text.text = "添加人物"
            }

            is BackgroundViewHolder -> {
                ImageLoader.loadImage(context, items[position], holder.image)
                holder.text.text = "背景"
            }

            else -> {}
        }
    }

    inner class AddViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_img)
        val text: TextView = itemView.findViewById(R.id.tv)
    }

    inner class BackgroundViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_img)
        val text: TextView = itemView.findViewById(R.id.tv)
    }

    inner class PersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val closeButton: ImageView
        val mask: View
        val text: TextView

        init{
            image = itemView.findViewById(R.id.item_img)
            closeButton = itemView.findViewById(R.id.item_close)
            mask = itemView.findViewById(R.id.item_mask)
            text = itemView.findViewById(R.id.tv)
        }
    }

    /**
     * Adds one slot for the add cell while below the limit. For example, 3 items give 4 rows and
     * 10 items give 10 rows.
     */
    override fun getItemCount(): Int {
        return if(items.size >= maxCount) items.size else items.size + 1
    }

    // The first item is the background; below the limit, the slot after the last item is the add button
    override fun getItemViewType(position: Int): Int {
        // With 3 items, position 0 is the background, 1 and 2 are persons, and 3 equals
        // items.size, so it is the add cell. With 10 items no position reaches 10, so no add cell
        // appears.
        if(position == 0){
            return 9999
        }else if(position < maxCount && position == items.size){
            return 9997
        }else{
            return 9998
        }
    }
}
