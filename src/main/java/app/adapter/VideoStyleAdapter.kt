/*
 * Shows one row per video style, and only the unlock button is wired up; the beans are read only
 * for the count. A tap on the button reports the row position to the listener and is dropped while
 * no listener is set.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.VideoStyleBean
import app.listener.ItemActionListener

class VideoStyleAdapter(private val dataList: List<VideoStyleBean>, val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ItemActionListener? = null


    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_video_pre_style, viewGroup, false)
        return VideoStyleViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    fun setOnItemClickListener(itemClickListener: ItemActionListener) {
        this.listener = itemClickListener
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates VideoStyleViewHolder.
        val viewHolder = viewHolder as VideoStyleViewHolder
        // The click handler is replaced on every bind, so a reused holder reports its newest
        // position.
        viewHolder.unlockButton.setOnClickListener { view -> handleClick(position, view) }
    }


    private fun handleClick(position: Int, view: View) {
        listener?.onItemAction(view, position)
    }

    inner class VideoStyleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val unlockButton: Button = itemView.findViewById(R.id.btn_unlock)
    }
}
