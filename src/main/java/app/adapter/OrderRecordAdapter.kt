/*
 * Lists order records, or a single placeholder row when the list is empty. Both the item count and
 * the view type depend on whether records is empty, and onCreateViewHolder picks the layout and
 * holder from that type. onBindViewHolder can therefore tell the two cases apart by holder class.
 * Taps on a row's copy label go to the optional listener.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.OrderRecordBean
import app.listener.ItemClickListener

class OrderRecordAdapter(
    private var context: Context,
    private var records: List<OrderRecordBean.RecordsBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ItemClickListener? = null

    /**
     * Example: with no records, the count is 1 and position 0 gets EMPTY_VIEW_TYPE. With three
     * records, each of positions 0 to 2 gets ITEM_VIEW_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        return if (records.isEmpty()) {
            EMPTY_VIEW_TYPE
        } else {
            ITEM_VIEW_TYPE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == EMPTY_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_empty_cash, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_orderrecord, parent, false)
            OrderRecordViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            // 空布局，不需要绑定数据
            return
        }
        // Reached only when records is non-empty, so position indexes a real record.
        val itemHolder = holder as OrderRecordViewHolder
        val record = records[position]
        // Only the copy label is clickable, and the listener receives that label view rather than
        // the whole row.
        itemHolder.copyView.setOnClickListener { view -> handleItemClick(itemHolder, position, view) }

        itemHolder.nameView.text = record.title
        // Time, amount and order number are shown after fixed prefixes; a null field prints as
        // "null" through string concatenation.
        itemHolder.dateView.text = "付款时间:" + record.time
        itemHolder.moneyView.text = "￥" + record.balance
        itemHolder.orderNoView.text = "订单编号:" + record.orderid
    }


    override fun getItemCount(): Int = if (records.isEmpty()) 1 else records.size


    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.listener = itemClickListener
    }


    private fun handleItemClick(holder: OrderRecordViewHolder, position: Int, view: View) {
        // Does nothing while no listener has been set.
        listener?.onItemClick(holder.copyView, position)
    }


    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // ViewHolder 用于列表项的视图持有者
    inner class OrderRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.tv_orderrecord_name)
        val dateView: TextView = itemView.findViewById(R.id.tv_orderrecord_date)
        val moneyView: TextView = itemView.findViewById(R.id.tv_orderrecord_money)
        val orderNoView: TextView = itemView.findViewById(R.id.tv_orderrecord_no)
        val copyView: TextView = itemView.findViewById(R.id.tv_orderrecord_copy)
    }

    companion object {
        const val EMPTY_VIEW_TYPE = 0
        const val ITEM_VIEW_TYPE = 1
    }
}
