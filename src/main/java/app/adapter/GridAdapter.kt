/*
 * Shows one page of a GridBean list in a grid. Each page-local position maps to the list index
 * position + page * pageSize. getView inflates a cell once, keeps its views in a GridViewHolder
 * stored in the view tag, and colours the title and icon frame by isChecked. selectItem marks
 * exactly one bean in the whole list as checked and redraws.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.GridBean
import image.ImageLoader

/**
 * 属性列表适配器
 */
class GridAdapter(val context: Context, private val beans: List<GridBean>,
                  private val page: Int, private val pageSize: Int) : BaseAdapter() {

    /**
     * Full pages show pageSize cells and the last page shows the remainder. With 23 beans and
     * pageSize 8, page 0 gives 8 because 23 > 8, and page 2 gives 23 - 16 = 7 because 23 <= 24.
     */
    override fun getCount(): Int {
        return if (beans.size <= (page + 1) * pageSize) {
            beans.size - page * pageSize
        } else {
            pageSize
        }
    }

    override fun getItem(position: Int): Any {
        return beans[position + page * pageSize]
    }

    override fun getItemId(position: Int): Long {
        return (position + page * pageSize).toLong()
    }

    @SuppressLint("WrongViewCast")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: GridViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_grid, null)
            holder = GridViewHolder()
            holder.container = view.findViewById(R.id.item_grid_container)
            holder.icon = view.findViewById(R.id.ic_my_icon)
            holder.title = view.findViewById(R.id.tv_my_title)
            // Storing the holder in the tag lets a recycled convertView skip the findViewById
            // lookups in the branch below.
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as GridViewHolder
        }

        val bean = beans[position + page * pageSize]
        if (bean.isChecked) {
            holder.title!!.setTextColor(ContextCompat.getColor(context, R.color.main_color))
            holder.icon!!.background = ContextCompat.getDrawable(context, R.drawable.shape_grid_selected)
        } else {
            holder.title!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.icon!!.background = ContextCompat.getDrawable(context, R.drawable.shape_grid_unselected)
        }
        ImageLoader.loadImage(context, bean.imgSrc, holder.icon)
        // A title of 0 gets a fixed label; any other value is shown as the number followed by a
        // suffix.
        if (bean.title == 0) {
            holder.title!!.text = "原图"
        } else {
            holder.title!!.text = "${bean.title}岁"
        }
        return view
    }

    /**
     * position indexes the full list, not the page, so a page-local cell must first be offset by
     * page * pageSize. Every other bean is unchecked.
     */
    fun selectItem(position: Int) {
        for (i in beans.indices) {
            beans[i].isChecked = position == i
        }
        notifyDataSetChanged()
    }

    inner class GridViewHolder {
        var container: LinearLayoutCompat? = null
        var icon: ImageView? = null
        var title: TextView? = null
    }
}
