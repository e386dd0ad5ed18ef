/*
 * Lists translation results as pairs of source and translated text, one pair per AllBean. Each
 * side has its own copy button. A tap shows a toast through the application-wide context and then
 * copies that side's text with ClipboardUtils.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.TranslateResult
import com.dortera.qiancamera.utils.ToastUtils

import com.dortera.qiancamera.utils.ClipboardUtils

class TranslateDetailAdapter(
    val context: Context,
    private val data: List<TranslateResult.AllBean>
) :
    RecyclerView.Adapter<TranslateDetailAdapter.TranslateDetailViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TranslateDetailViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trans_detail, parent, false)
        return TranslateDetailViewHolder(view)
    }

    /**
     * The click handlers capture the bound position and read data at tap time, so copies reflect
     * the list as it is then.
     */
    override fun onBindViewHolder(holder: TranslateDetailViewHolder, position: Int) {
        holder.srcView.text = data[position].src
        holder.dstView.text = data[position].dst

        holder.copySrcView.setOnClickListener {
            // The toast is shown before the copy call, using MintsApplication's context rather
            // than the row's.
            ToastUtils.show(MintsApplication.getContext(), "复制成功！")
            ClipboardUtils.copyText(data[position].src)
        }

        holder.copyDstView.setOnClickListener {
            ToastUtils.show(MintsApplication.getContext(), "复制成功！")
            ClipboardUtils.copyText(data[position].dst)
        }

    }


    override fun getItemCount(): Int {
        return data.size
    }


    inner class TranslateDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout ids text and text2 hold the source and translated text respectively, matching
         * copy_iv_1 and copy_iv_2.
         */
        val srcView = itemView.findViewById<TextView>(R.id.text)
        val dstView = itemView.findViewById<TextView>(R.id.text2)
        val copySrcView = itemView.findViewById<ImageView>(R.id.copy_iv_1)
        val copyDstView = itemView.findViewById<ImageView>(R.id.copy_iv_2)

    }

}
