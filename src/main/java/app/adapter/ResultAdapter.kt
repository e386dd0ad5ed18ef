/*
 * Binds a list of string maps to result cards, each holding a key label, an editable value and an
 * image. Taps on the image are reported by adapter position through OnResultClickListener. That
 * listener must be set via setOnResultClickListener before any tap.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R

class ResultAdapter(private val results: List<HashMap<String,String>>) :
    RecyclerView.Adapter<ResultAdapter.ResultViewHolder>() {

    lateinit var mOnItemClickListener: OnResultClickListener
    lateinit var context: Context

    interface OnResultClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnResultClickListener(listener: OnResultClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * context is captured here from the parent, so it is set before any bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_rv_result_card,
            parent,
            false
        )
        return ResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        for (entry in results[position]) {
            holder.key.text = entry.key
            holder.valueEdit.setText(entry.value)
        }
        // Each rebind overwrites the tag and the click listener, so a recycled card always reports
        // its current position.
        holder.itemView.tag = position
        holder.valueImage.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return results.size
    }

    inner class ResultViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val key: TextView = view.findViewById(R.id.tvResultCardKey)
        val valueEdit: EditText =
            view.findViewById(R.id.etResultCardValue)
        val valueImage: ImageView =
            view.findViewById(R.id.ivResultCardValue)
    }
}
