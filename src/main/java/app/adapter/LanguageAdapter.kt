/*
 * Lists selectable languages, each with a flag image and a name. Items whose isChecked is true get
 * red text, and all others get black text. A tap reports only the position to an optional
 * OnItemClickListener. The adapter itself never changes isChecked, so any change in highlighting
 * relies on the data being updated and rebound from outside.
 */
package app.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.TranslateBean

class LanguageAdapter(private val datas: MutableList<TranslateBean.ListBean>) : RecyclerView
.Adapter<LanguageAdapter.LanguageViewHolder>() {
    // Stays null until set; taps before that are silently ignored via the safe call.
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trans, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = datas[position]
        holder.textView.text = item.value

        // The flag is picked by position alone, not by the item's content. The list must therefore
        // keep the order zh, en, jp, kor, pt, fra, de, it, spa, ru. For position 10 or higher no
        // branch runs, and a recycled holder keeps whatever flag it showed before.
        when (position) {
            0 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_zh)
            1 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_en)
            2 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_jp)
            3 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_kor)
            4 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_pt)
            5 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_fra)
            6 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_de)
            7 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_it)
            8 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_spa)
            9 -> holder.imageView.setImageResource(R.mipmap.ic_world_flag_ru)
        }

        // Both colors are set explicitly so that a recycled row that was red does not stay red for
        // an unchecked item.
        holder.textView.setTextColor(if (datas[position].isChecked) Color.RED else Color.BLACK)
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }


    inner class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView
        val textView: TextView

        init {
            imageView = view.findViewById(R.id.item_iv)
            textView = view.findViewById(R.id.item_tv)

        }


    }

}
