/*
 * Shows HotStyleBean entries as image-and-name cells, outlining the one whose isChecked flag is
 * set. selectItem rewrites that flag across the list and rebinds everything, so onBindViewHolder
 * only reads it. Taps just report their position to the listener and leave the selection to the
 * caller. The context comes from the parent in onCreateViewHolder, which runs before any bind.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HotStyleBean
import image.ImageLoader

class HotStyleAdapter3 (private var dataList: List<HotStyleBean>) : RecyclerView.Adapter<HotStyleAdapter3.HotStyleViewHolder>() {
    lateinit var context: Context    // 上下文
    /**
     * Clicking a row before setItemClickListener is called throws, because this lateinit property
     * is still unset.
     */
    lateinit var mOnItemClickListener: HotStyleItemClickListener    // 条目点击

    /**
     * 设置条目点击
     *
     * @param listener
     */
    fun setItemClickListener(listener: HotStyleItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * 设置选中条目
     *
     * @param position
     */
    fun selectItem(position: Int) {
        // With three items, selectItem(1) leaves the flags false, true, false; a position outside
        // the list, such as -1, clears them all.
        for (i in dataList.indices) {
            if (position == i) {
                dataList[i].isChecked=true
            } else {
                dataList[i].isChecked=false
            }
        }
        // A full rebind is used because both the previously and the newly checked rows change
        // background.
        notifyDataSetChanged()
    }

    interface HotStyleItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotStyleViewHolder {
        context = parent.context
        //打气筒
        var view: View = LayoutInflater.from(context).inflate(R.layout.item_rv_people, parent, false)
        return HotStyleViewHolder(view)
    }

    override fun onBindViewHolder(holder: HotStyleViewHolder, position: Int) {
        // A bean with a null imageUrl throws here.
        ImageLoader.loadImage(context, dataList[position].imageUrl!!, holder.avatar)
        holder.title.text = dataList[position].name

        if (dataList[position].isChecked) {
            holder.root.background = ContextCompat.getDrawable(context, R.drawable.shape_grid_selected)
        } else{
            holder.root.background = ContextCompat.getDrawable(context, R.drawable.shape_grid_unselected)
        }

        // 设置点击
        holder.itemView.setOnClickListener {
            // Reports the position captured at bind time.
            mOnItemClickListener.onItemClick(position)
        }
    }

    /**
     * 条目视图持有者
     *
     * @property avatar 头像
     * @property title 标题
     * @property root 条目根布局
     */
    inner class HotStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: RoundedImageView = itemView.findViewById(R.id.iv_avatar)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val root: LinearLayout = itemView.findViewById(R.id.ll_people_root)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
