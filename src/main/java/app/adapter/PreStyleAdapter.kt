/*
 * Lists preset styles and uses each bean's type as the view type, although every type inflates the
 * same item layout. Only beans of type 1 are bound: their image, remark text and a fixed button
 * label are set. Both the change-style label and the unlock button report the row position to the
 * listener. Rows of any other type show the layout as inflated, since their holders are never
 * bound.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.PreStyleBean
import image.ImageLoader
import app.listener.ItemActionListener

class PreStyleAdapter(private val dataList: List<PreStyleBean>, val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Item action listener; null until setItemClickListener, and both handlers skip the call
     * while it is null.
     */
    private var listener: ItemActionListener? = null

    override fun getItemViewType(position: Int): Int {
        // Every bean must have a non-null type; a null type throws here before any binding.
        return dataList[position].type!!
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_pre_style, viewGroup, false)
        return PreStyleViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setItemClickListener(itemClickListener: ItemActionListener) {
        this.listener = itemClickListener
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = dataList[position]
        if (bean.type == 1) {
            // The cast holds because onCreateViewHolder only creates PreStyleViewHolder.
            val viewHolder = viewHolder as PreStyleViewHolder
            ImageLoader.loadImage(this.context, bean.imageUrl, viewHolder.imageView)
            viewHolder.useCountView.text = bean.remark
            viewHolder.nameView.visibility = View.GONE
            // The button label is fixed for type 1 rows rather than taken from the bean.
            viewHolder.unlockButton.text = "立即使用"

            viewHolder.changeStyleView.setOnTouchListener(View.OnTouchListener { v, event ->
                handleTouch(position, v, event)
            })

            viewHolder.unlockButton.setOnClickListener { view -> handleClick(position, view) }
        }
    }

    private fun handleTouch(position: Int, v: View, event: MotionEvent): Boolean {
        // One tap reports the position twice, on down and on up. Returning true consumes every
        // event, moves included.
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
            listener?.onItemAction(v, position)
        }
        return true
    }

    /**
     * Unlike handleTouch, this fires once per click.
     */
    private fun handleClick(position: Int, view: View) {
        listener?.onItemAction(view, position)
    }

    /**
     * All five lookups run at creation, so item_pre_style must contain each id with a matching
     * widget type.
     */
    inner class PreStyleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imageView: RoundedImageView = itemView.findViewById(R.id.iv_img)
        val useCountView: TextView = itemView.findViewById(R.id.tv_use_count)
        val nameView: TextView = itemView.findViewById(R.id.tv_1)
        val changeStyleView: TextView = itemView.findViewById(R.id.tv_change_style)
        val unlockButton: Button = itemView.findViewById(R.id.btn_unlock)
    }
}
