/*
 * Shows history entries as rows of a Glide-loaded image and a name. Row taps are forwarded by
 * position to a listener set through setClickListener.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HistoryBean

class RecordAdapter(private val dataList: List<HistoryBean>) :
    RecyclerView.Adapter<RecordAdapter.RecordViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder and reused by every later bind for image
     * loading.
     */
    lateinit var context: Context

    inner class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.item_iv)
        val nameView: TextView = view.findViewById(R.id.item_tv)
    }

    interface OnRecordClickListener {
        fun onItemClick(position: Int)
    }

    lateinit var mOnItemClickListener: OnRecordClickListener

    fun setClickListener(listener: OnRecordClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_record, parent, false)
        return RecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        // Each bind starts a new Glide load into the holder's image view, which replaces whatever
        // was loading into that recycled view.
        Glide.with(context).load(dataList[position].img).into(holder.imageView)
        holder.nameView.text = dataList[position].name

        // The click passes the position as of this bind. The lateinit listener has to be assigned
        // first, otherwise a tap throws.
        holder.itemView.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
        }
    }

    override fun getItemCount() = dataList.size
}
