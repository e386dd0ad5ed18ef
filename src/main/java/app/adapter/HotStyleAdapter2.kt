/*
 * Shows a list of hot styles in which the first row can hold a guide. While the guide flag is set,
 * row 0 shows a looping Lottie animation and a pulsing hot button, and every other row loads its
 * bean's image into a rounded view. Each bind sets the visibility of all three image views,
 * because a holder can be reused between the guide row and normal rows. Taps go to the item
 * listener with the row position, but only after setOnItemClickListener has run.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.makeramen.roundedimageview.RoundedImageView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HotStyleBean
import image.ImageLoader
import app.listener.ItemClickListener

@SuppressLint("SetTextI18n")
class HotStyleAdapter2(
    val context: Context,
    private val dataList: ArrayList<HotStyleBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Left unset until setOnItemClickListener runs; handleItemClick checks isInitialized, so taps
     * before that are dropped.
     */
    lateinit var mOnItemClickListener: ItemClickListener
    /**
     * Starts true, so row 0 shows the guide until setGuideVisible(false) is called.
     */
    private var showGuide: Boolean = true


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(this.context).inflate(R.layout.item_hot_style, parent, false)
        return HotStyleViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.mOnItemClickListener = itemClickListener
    }

    /**
     * Does not notify the adapter, so row 0 changes only when it is next bound.
     */
    fun setGuideVisible(visible: Boolean) {
        this.showGuide = visible
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HotStyleViewHolder

        // With an empty list nothing is bound, and getItemCount is 0 as well.
        if (dataList.size > 0) {
            val bean = dataList[position]
            if (position == 0 && showGuide) {
                // 第一个位置使用 Lottie 动画
                val lottieDrawable = LottieDrawable()
                // The composition loads from assets without blocking. The empty drawable is placed
                // on the view right away and starts playing once the listener attaches the
                // composition.
                LottieCompositionFactory.fromAsset(context, "guide_template_category.json")
                    .addListener { setupGuideAnimation(lottieDrawable, it) }
                
                viewHolder.imageView.setImageDrawable(lottieDrawable)
                viewHolder.imageView.visibility = View.VISIBLE
                // Made visible before the pulse is posted 300 ms later, because
                // startPulseAnimation checks this visibility when it runs.
                viewHolder.hotButton.visibility = View.VISIBLE
                viewHolder.roundedImageView.visibility = View.GONE
                
                // 添加脉动动画
                viewHolder.hotButton.postDelayed({
                    startPulseAnimation(holder)
                }, 300)
            } else {
                // 其他位置使用正常的图片
                ImageLoader.loadImage(
                    holder.itemView.context,
                    bean.imageUrl!!,
                    viewHolder.roundedImageView
                )
                viewHolder.imageView.visibility = View.GONE
                viewHolder.hotButton.visibility = View.GONE
                viewHolder.roundedImageView.visibility = View.VISIBLE
                // A reused holder may still carry the endless pulse from the guide row, so that
                // pulse is stopped here.
                viewHolder.pulse?.stop()
            }
            viewHolder.titleView.text = bean.name

            holder.itemView.setOnClickListener { view ->
                handleItemClick(holder, position, view)
            }

        }
    }

    /**
     * Runs from the composition listener once the asset has loaded. It sets the image asset
     * folder, attaches the composition and starts an endless loop.
     */
    private fun setupGuideAnimation(lottieDrawable: LottieDrawable, composition: LottieComposition) {
        lottieDrawable.setImagesAssetsFolder("guild_template_category/")
        lottieDrawable.setComposition(composition)
        lottieDrawable.loop(true)
        lottieDrawable.playAnimation()
    }

    /**
     * The cast holds because onCreateViewHolder only creates HotStyleViewHolder. The holder's
     * previous pulse is stopped first, and none starts once the holder shows a normal row.
     */
    private fun startPulseAnimation(holder: RecyclerView.ViewHolder) {
        (holder as HotStyleViewHolder).pulse?.stop()
        if (holder.hotButton.visibility != View.VISIBLE) return
        // repeat(-1) keeps the pulse going until stop is called on the returned handle, which is
        // why the handle is stored on the holder.
        holder.pulse = YoYo.with(Techniques.Pulse)
            .duration(500)  // 脉动周期500ms
            .repeat(-1)     // 无限重复
            .playOn(holder.hotButton)
    }

    private fun handleItemClick(holder: RecyclerView.ViewHolder, position: Int, view: View) {
        if (this::mOnItemClickListener.isInitialized) {
            mOnItemClickListener.onItemClick(holder.itemView, position)
        }
    }

    /**
     * Each lookup throws at creation if item_hot_style lacks the id or uses another widget type.
     */
    inner class HotStyleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val roundedImageView: RoundedImageView =
            itemView.findViewById(R.id.riv_img)
        val imageView: ImageView = itemView.findViewById(R.id.iv_img)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val hotButton: TextView = itemView.findViewById(R.id.tv_hot_btn)
        /**
         * Handle of the running pulse on hotButton, or null before any pulse. It is stopped when a
         * new pulse starts or the holder is bound as a normal row.
         */
        var pulse: YoYo.YoYoString? = null
    }

}
