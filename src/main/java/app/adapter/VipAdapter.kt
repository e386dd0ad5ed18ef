/*
 * Lists VipBean.ListBean plans as cards with a title, an optional corner label, the current price
 * and, when set, a struck-through original price. Which card is highlighted depends only on
 * selectedPosition: init picks the first plan with activityType 1, else index 0, and
 * onBindViewHolder compares each row to it. A tap calls the listener first and then rebinds every
 * row, so a change the listener makes to selectedPosition shows at once. The listener and context
 * are lateinit: the listener must be set via setItemClick before any tap, and onCreateViewHolder
 * fills in the context.
 */
package app.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.VipBean

/**
 * vip列表 适配器
 * @property vipList vip数据集合
 * @property mOnItemClickListener VipItemClickListener  条目点击的接口
 * @property context Context  上下文
 * @property selectedPosition Int  当前选中的条目
 */
class VipAdapter (private val vipList: List<VipBean.ListBean>) : RecyclerView.Adapter<VipAdapter.VipViewHolder>()
{
    //上下文
    lateinit var context: Context
    //条目点击
    lateinit var mOnItemClickListener: VipItemClickListener
    //接口方法设置
    fun setItemClick(listener: VipItemClickListener) {
        mOnItemClickListener = listener
    }
    //当前选中的条目 默认第一个，有活动类型为1的条目时选中它
    var selectedPosition = 0
    /**
     * With activity types 0, 1, 1 the selection starts at index 1; with none equal to 1, or an
     * empty list, it stays 0.
     */
    init {
        if (vipList.isNotEmpty()) {
            for (i in vipList.indices) {
                if (vipList[i].activityType == 1) {
                    selectedPosition = i
                    break
                }
            }
        }
    }
    //条目点击方法
    interface VipItemClickListener {
        //条目点击
        fun onVipItemClick(position: Int)
    }
    /**
     * 绑定数据
     * @param holder VipViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: VipViewHolder, position: Int) {
        val bean = vipList[position]
        holder.title.text = bean!!.title//标题
        if (TextUtils.isEmpty(bean!!.topTitle)) {//左上角标题
            // Uses INVISIBLE rather than GONE, so the label still takes its space when topTitle is
            // empty or null.
            holder.label.visibility = View.INVISIBLE
        } else {
            holder.label.text = bean!!.topTitle
            holder.label.visibility = View.VISIBLE
        }
        // The price is shown with a yen sign prefix and no further formatting.
        holder.curMoney.text = "￥"+bean!!.price//当前支付的价格
        // An oldPrice of zero or less hides the original-price line.
        if (bean!!.oldPrice>0){//原价
            holder.money.visibility = View.VISIBLE
            // 在中间划一条线
            holder.money!!.paint.flags = holder.money!!.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.money.text = "原价：" + bean!!.oldPrice
        } else {
            holder.money.visibility = View.INVISIBLE
        }


        //点击条目跟刷新
        holder.root.setOnClickListener { v: View? ->
            mOnItemClickListener.onVipItemClick(position)
            // Runs after the callback, so the rebind reflects any selection the callback set.
            notifyDataSetChanged()
        }

        //条目选中的样式
        if (selectedPosition == position) {
            holder.root.setBackgroundResource(R.drawable.shape_vip_adapter)
            holder.curMoney.setTextColor(ContextCompat.getColor(context, R.color.color_FA6C58))
        } else {
            holder.root.setBackgroundResource(R.drawable.shape_vip_adapter_none)
            holder.curMoney.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
        // The row view carries its bound position as its tag.
        holder.itemView.tag = position
    }
    /**
     * 创建条目视图
     * @param parent ViewGroup
     * @param viewType Int
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipViewHolder {
        context = parent.context
        //加载布局
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_rv_vip, parent, false)
        return VipViewHolder(view)
    }

    /**
     * 总长返回
     * @return Int
     */
    override fun getItemCount(): Int {
        return vipList.size
    }

    /**
     * 容器
     * 查找组件
     * @property root LinearLayout
     * @property curMoney TextView
     * @property money TextView
     * @property title TextView
     * @property label TextView
     */
    inner class VipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: LinearLayout = view.findViewById(R.id.rlVipItemRoot)
        val curMoney: TextView = view.findViewById(R.id.tvVipItemCurMoney)
        val  money: TextView=view.findViewById(R.id.tvVipItemMoney)
        val  title:TextView=view.findViewById(R.id.tvVipItemTitle)
        val  label:TextView=view.findViewById(R.id.tvVipItemLable)
    }
}
