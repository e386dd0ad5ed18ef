/*
 * Renders HotStyleTypesBean titles as a row of tabs. The checked tab shows its indicator image and
 * black text, and the rest hide the indicator and use gray. selectTab moves the isChecked flag to
 * one index and rebinds all rows. A tap only passes its position to the optional
 * TabSelectListener, so the caller decides whether to call selectTab.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HotStyleTypesBean

class TabAdapter(
    context: Context,
    private var dataList: List<HotStyleTypesBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context: Context

    /**
     * This is nullable, so taps made before setOnTabSelectListener are silently ignored.
     */
    private var listener: TabSelectListener? = null

    init {
        this.context = context // 将传入的 context 赋值给成员变量 context
    }


    fun selectTab(position: Int) {
        // Positions outside the list leave no tab checked; selectTab(0) on two tabs gives true,
        // false.
        for (i in dataList.indices) {
            if (position == i) {
                dataList[i].isChecked = true
            } else {
                dataList[i].isChecked = false
            }
        }
        notifyDataSetChanged()
    }

    fun setOnTabSelectListener(listener: TabSelectListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the context given at construction rather than the parent's.
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_tab, parent, false)
        return TabViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as TabViewHolder
        h.title.text = dataList[position].title

        if (dataList[position].isChecked) {
            h.indicator.visibility = View.VISIBLE
            h.title.setTextColor(context.resources.getColor(R.color.black))
        } else {
            // Uses GONE rather than INVISIBLE, so an unselected tab gives up the indicator's
            // space.
            h.indicator.visibility = View.GONE
            h.title.setTextColor(context.resources.getColor(R.color.graya))
        }

        // 设置条目点击监听
        h.itemView.setOnClickListener {
            // 调用点击接口
            listener?.onTabSelected(position)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size // 返回 dataList 列表的大小
    }

    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)

        val indicator: ImageView = itemView.findViewById(R.id.line)
    }


    interface TabSelectListener {
        fun onTabSelected(position: Int)
    }
}
