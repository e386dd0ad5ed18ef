/*
 * Binds each VideoStyleBean to an inflated item_hot_style cell: the preview image loads through
 * ImageLoader, the title is set, and a fresh click listener is attached on every bind. The item
 * listener is read only when a tap happens, so it may be set after rows are bound.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.VideoStyleBean
import image.ImageLoader

/**
 * The video templates of one category as a grid: each template's preview image and title. A tap
 * reports the row and its position to the item listener.
 */
class VideoListAdapter(private val context: Context, private val dataList: List<VideoStyleBean>) :
    RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>() {

    /**
     * Null until set, and taps before then do nothing.
     */
    private var itemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder =
        VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_style, parent, false))

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val bean = dataList[position]
        ImageLoader.loadImage(context, bean.url, holder.imageView)
        holder.titleView.text = bean.title
        // Reports the position captured when this holder was bound, and looks the listener up at
        // tap time.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(it, position) }
    }

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.riv_img)
        val titleView: TextView = view.findViewById(R.id.tv_title)
    }
}
