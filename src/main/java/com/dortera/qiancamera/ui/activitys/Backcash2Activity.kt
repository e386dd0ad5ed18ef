/*
 * Collects a refund request and passes it to OrderPresenter. initView attaches the presenter and
 * builds the title bar and the four numbered field labels. It also routes the four reason radio
 * buttons and the submit button to this activity's onClick. A radio tap stores that button's text
 * as refundReason, and selectRadio checks that button alone. Submit requires a contact value and a
 * reason, then calls submitOrder with four strings. Results arrive in the BackCashView callbacks
 * showSubmitError and onSubmitSuccess, and the success callback closes the screen shortly
 * afterwards. Every view lookup goes through findViewCached, which keeps the views it finds in a
 * map held by this activity.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.SpanUtils
import com.dortera.qiancamera.utils.ToastUtils
import app.presenter.OrderPresenter
import view.BackCashView

/**
 *  填写退款信息
 */
class Backcash2Activity : BaseActivity(), BackCashView, View.OnClickListener {
    // 选中的退款原因
    private var refundReason: String = ""

    override fun getLayoutId(): Int = R.layout.activity_backcash2

    override fun initView() {
        backCashPresenter.attachView(this)
        // 顶部栏
        findViewCached<TextView>(R.id.tv_title)!!.apply {
            this.setText("申请退款")
        }

        findViewCached<ImageView>(R.id.iv_left_icon)!!.apply {
            this.visibility = View.VISIBLE
            this.setImageResource(R.mipmap.ic_arrow_back)
            this.setOnClickListener { finishOnClick(it) }
        }

        findViewCached<TextView>(R.id.tv_order_nickname)!!.apply {
            // 设置数据
            this.text = SpanUtils()
                .append("1." + "您的称呼").setForegroundColor(ContextCompat.getColor(this@Backcash2Activity, R.color.black))
                .create()
        }
        // Only labels 2 and 3 get the red "* " prefix. They match the two fields that the submit
        // branch of onClick rejects when empty, while labels 1 and 4 are plain black.
        findViewCached<TextView>(R.id.tv_order_mobile)!!.apply {
            this.text = SpanUtils()
                .append("* ").setForegroundColor(ContextCompat.getColor(this@Backcash2Activity, R.color.red))
                .append("2." + "您的联系方式").setForegroundColor(ContextCompat.getColor(this@Backcash2Activity, R.color.black))
                .create()
        }
        findViewCached<TextView>(R.id.tv_order_cause)!!.apply {
            this.text = SpanUtils()
                .append("* ").setForegroundColor(ContextCompat.getColor(this@Backcash2Activity, R.color.red))
                .append("3." + "退款原因").setForegroundColor(ContextCompat.getColor(this@Backcash2Activity, R.color.black))
                .create()
        }
        findViewCached<TextView>(R.id.tv_order_suggest)!!.apply {
            this.text = SpanUtils()
                .append("4." + "建议").setForegroundColor(ContextCompat.getColor(this@Backcash2Activity, R.color.black))
                .create()
        }
        // All four reason buttons report to onClick instead of relying on a group listener.
        // Exclusive selection among them is enforced in code by selectRadio.
        findViewCached<RadioButton>(R.id.rb_1)!!.apply {
            this.setOnClickListener(this@Backcash2Activity)
        }
        findViewCached<RadioButton>(R.id.rb_2)!!.apply {
            this.setOnClickListener(this@Backcash2Activity)
        }
        findViewCached<RadioButton>(R.id.rb_3)!!.apply {
            this.setOnClickListener(this@Backcash2Activity)
        }

        findViewCached<RadioButton>(R.id.rb_4)!!.apply {
            this.setOnClickListener(this@Backcash2Activity)
        }
        findViewCached<Button>(R.id.btn_submit)!!.apply {
            this.setOnClickListener(this@Backcash2Activity)
        }
    }

    /**
     * Sets exactly one of rb_1 to rb_4 as checked and unchecks the other three. For example, index
     * 3 leaves only rb_3 checked. An index outside 1..4 matches no branch and leaves all four
     * unchanged.
     */
    private fun selectRadio(radioIndex: Int) {
        when (radioIndex) {
            1 -> {
                findViewCached<RadioButton>(R.id.rb_1)!!.apply {
                    this.isChecked = true
                }
                findViewCached<RadioButton>(R.id.rb_2)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_3)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_4)!!.apply {
                    this.isChecked = false
                }
            }
            2 -> {
                findViewCached<RadioButton>(R.id.rb_1)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_2)!!.apply {
                    this.isChecked = true
                }
                findViewCached<RadioButton>(R.id.rb_3)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_4)!!.apply {
                    this.isChecked = false
                }
            }
            3 -> {
                findViewCached<RadioButton>(R.id.rb_1)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_2)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_3)!!.apply {
                    this.isChecked = true
                }
                findViewCached<RadioButton>(R.id.rb_4)!!.apply {
                    this.isChecked = false
                }
            }
            4 -> {
                findViewCached<RadioButton>(R.id.rb_1)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_2)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_3)!!.apply {
                    this.isChecked = false
                }
                findViewCached<RadioButton>(R.id.rb_4)!!.apply {
                    this.isChecked = true
                }
            }
        }
    }


    /**
     * Created on first access, which is the attachView call in initView.
     */
    private val backCashPresenter: OrderPresenter by lazy { OrderPresenter() }
    override fun isToolbarEnabled(): Boolean {
        return false
    }

    /**
     * Each radio branch stores the button's displayed text as the reason. Editing a label in the
     * layout therefore changes the reason string that is sent to submitOrder.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rb_1 -> {
                refundReason = findViewCached<RadioButton>(R.id.rb_1)!!.text.toString()
                selectRadio(1)
            }
            R.id.rb_2 -> {
                refundReason = findViewCached<RadioButton>(R.id.rb_2)!!.text.toString()
                selectRadio(2)
            }
            R.id.rb_3 -> {
                refundReason = findViewCached<RadioButton>(R.id.rb_3)!!.text.toString()
                selectRadio(3)
            }
            R.id.rb_4 -> {
                refundReason = findViewCached<RadioButton>(R.id.rb_4)!!.text.toString()
                selectRadio(4)
            }
            R.id.btn_submit -> {
                // TextUtils.isEmpty only rejects null or zero length. A contact value made of
                // spaces therefore passes this check.
                val orderMobile = findViewCached<EditText>(R.id.et_order_mobile)!!.text
                if (TextUtils.isEmpty(orderMobile)) {
                    showToast("联系方式不能为空")
                    return
                }
                // 退款原因
                if (TextUtils.isEmpty(refundReason)) {
                    // refundReason starts as "" and only a radio tap sets it, so a submit before
                    // any reason is chosen stops here.
                    showToast("退款原因不能为空")
                    return
                }
                // 建议和疑问 可为空
                val orderSuggest = findViewCached<EditText>(R.id.et_order_suggest)!!.text
                // 称呼
                val orderNick = findViewCached<EditText>(R.id.et_order_nickname)!!.text
                // The arguments go in the order contact, reason, suggestion, nickname. The
                // suggestion and nickname may be empty strings.
                backCashPresenter.submitOrder(orderMobile.toString(), refundReason, orderSuggest.toString(), orderNick.toString())
            }
        }
    }

    /**
     * Results that arrive after the activity has started finishing are dropped. The toast uses the
     * application context, not this activity.
     */
    override fun showSubmitError(msg: String) {
        if (isFinishing) return
        ToastUtils.show(MintsApplication.getContext(), msg)
    }

    override fun onSubmitSuccess() {
        if (isFinishing) return
        ToastUtils.show(MintsApplication.getContext(), "退款发起成功!")
        // The finish is delayed by 400 ms so the success toast is seen first. finishIfNotFinishing
        // skips a second finish() if the user has already left during that delay.
        Handler(Looper.getMainLooper()).postDelayed({ finishIfNotFinishing() }, 400)
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    private fun finishIfNotFinishing() {
        if (isFinishing) return
        finish()
    }

    // 缓存已查找过的控件
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * getOrPut treats a key mapped to null the same as a missing key. An id that findViewById
     * cannot resolve is therefore looked up again on every call, while found views are returned
     * from the map. The cast to T is unchecked, so a wrong type argument fails with
     * ClassCastException where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    public fun <T : View> findViewCached(viewResId: Int): T? {
        return viewCache.getOrPut(viewResId) {
            findViewById(viewResId)
        } as T?
    }

}
