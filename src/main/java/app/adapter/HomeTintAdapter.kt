/*
 * Shows a horizontal-style list of style entries as single images in a RecyclerView. Position 0
 * always shows a looping Lottie animation loaded from the app's assets. Every other position loads
 * its bean's imageUrl through ImageLoader. Taps on an item's image are forwarded, with the bound
 * position, to an ItemClickListener, but only once one has been supplied through
 * setItemClickListenerTint.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.PreStyleBean

import image.ImageLoader
import app.listener.ItemClickListener

class HomeTintAdapter(
    val context: Context,
    private val data: List<PreStyleBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Left uninitialized until setItemClickListenerTint is called; the isInitialized check in the
     * click handler drops taps made before then.
     */
    lateinit var mOnItemClickListener: ItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_home_tint, parent, false)
        return HomeTintViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeTintViewHolder) {
            // The first slot ignores data[0] entirely, so that bean's imageUrl is never loaded;
            // the list still counts it in getItemCount.
            if (position == 0) {

                // 创建LottieDrawable实例，并设置给ImageView
                val lottieDrawable = LottieDrawable()
                // The composition loads asynchronously. The empty drawable is attached to the view
                // right away and only starts looping once this callback supplies the composition.
                LottieCompositionFactory.fromAsset(context, "guide_template_category.json").addListener {
                    lottieDrawable.setImagesAssetsFolder("guild_template_category/")
                    lottieDrawable.setComposition(it)
                    lottieDrawable.loop(true)
                    lottieDrawable.playAnimation()
                }
                holder.imageView.setImageDrawable(lottieDrawable)
            } else {
                ImageLoader.loadImage(
                    context,
                    data[position].imageUrl,
                    holder.imageView
                )
            }

            holder.imageView.setOnClickListener {
                if (::mOnItemClickListener.isInitialized) {
                    // The position is the one captured when the view was bound, not re-read at tap
                    // time.
                    mOnItemClickListener.onItemClick(holder.imageView, position)
                }

            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class HomeTintViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.item_iv)
    }

    fun setItemClickListenerTint(listener: ItemClickListener) {
        mOnItemClickListener = listener
    }
}
