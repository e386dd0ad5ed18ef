/*
 * Renders product cards from a list of SimsBean, each with a rounded image, a name, a label and a
 * price. onCreateViewHolder stores the parent's context, and onBindViewHolder later hands it to
 * Glide. Binding therefore relies on a holder having been created first, which RecyclerView does
 * before any bind. Item taps pass the position to mOnItemClickListener, which must be set through
 * setItemClickListener before any item is tapped.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.ResultCardBean

class ShopAdapter(
    private val dataList: List<ResultCardBean.SimsBean>
) : RecyclerView.Adapter<ShopAdapter.ShopViewHolder>() {
    /**
     * Assigned on every onCreateViewHolder from the parent, so it holds the RecyclerView's
     * context.
     */
    lateinit var context: Context


    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        // Corner radius is 20 pixels. The options object is rebuilt on every bind.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(20))

        Glide.with(context).load(dataList[position].imageUrl).apply(requestOptions)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.imageView)

        holder.tvTitle.text = dataList[position].skuName
        // Both fields get a fixed prefix and a space; for example, skuPrice 19.9 is shown as "￥
        // 19.9".
        holder.wareLabel.text = "京东 ${dataList[position].wareLabel}"
        holder.skuPrice.text = "￥ ${dataList[position].skuPrice}"

        holder.itemView.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_rv_shop, parent, false)
        return ShopViewHolder(view)
    }

    override fun getItemCount() = dataList.size

    inner class ShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.iv_avatar)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val wareLabel = itemView.findViewById<TextView>(R.id.tv_wareLabel)
        val skuPrice = itemView.findViewById<TextView>(R.id.tv_skuPrice)
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * Declared lateinit without a guard, so it must be assigned before the first item click.
     */
    lateinit var mOnItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(index: Int)
    }
}
