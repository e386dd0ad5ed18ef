/*
 * Lists history results as rows, each with a Glide-loaded image, a title and a formatted time, and
 * reports row taps and delete taps by position. The context is captured when a view holder is
 * created and is reused for image loading. The click listener must be set through setClickListener
 * before any tap, because both click handlers read that lateinit field.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.ResultHistoryListBean
import com.dortera.qiancamera.utils.DateUtils

class DetailAdapter(private val datas: ArrayList<ResultHistoryListBean.ResultHistoryBean>) :
    RecyclerView.Adapter<DetailAdapter.DetailViewHolder>() {

    /**
     * Set in onCreateViewHolder, which runs before a holder can be bound, so onBindViewHolder can
     * rely on it.
     */
    lateinit var context: Context

    inner class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.item_iv)
        val titleView: TextView = view.findViewById(R.id.item_tv)
        val timeView: TextView = view.findViewById(R.id.item_tv_time)
        val rowLayout: RelativeLayout = view.findViewById(R.id.item_rl)
        val deleteView: TextView = view.findViewById(R.id.tv_delete)
    }

    interface OnDetailClickListener {
        fun onItemClick(position: Int)
        fun onDeleteClick(position: Int)
    }

    lateinit var mOnItemClickListener: OnDetailClickListener

    fun setClickListener(listener: OnDetailClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_record_detail, parent, false)
        return DetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        val item = datas[position]
        // Glide is tied to the parent view's context, so loads follow that context's lifecycle.
        Glide.with(context).load(item.imgUrl).into(holder.imageView)
        if (item.result.wiki != null) {
            holder.titleView.text = item.result.wiki.name
        } else {
            // With no wiki entry, the title falls back to the file name after the last "/".
            // "a/b/c.jpg" gives "c.jpg". With no "/", indexOf is -1, so the whole URL is kept.
            var str = item.imgUrl
            val indexOf = str.lastIndexOf("/")
            str = str.substring(indexOf + 1, item.imgUrl.length)
            holder.titleView.text = str
        }
        holder.timeView.text = DateUtils.format(item.time, DateUtils.pattern)

        // Both taps pass the position captured at bind time, so the listener sees the index as of
        // the last bind. After removing an item, the caller must notify the adapter so that rows
        // rebind with current positions.
        holder.deleteView.setOnClickListener {
            mOnItemClickListener.onDeleteClick(position)
        }

        holder.rowLayout.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
        }
    }

    override fun getItemCount() = datas.size
}
