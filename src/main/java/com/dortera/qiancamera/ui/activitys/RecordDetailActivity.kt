/*
 * Lists the result history for one record type and lets the user delete an entry or open its
 * stored result after a two-second recognition wait. initView attaches the presenter, asks it for
 * the list when recordType is set, and builds the RecyclerView; showHistoryList then fills records
 * and switches between the list and the empty image. Tapping an item asks for confirmation in a
 * dialog, shows a loading view and schedules RecognizeTask on recognizeTimer, and ShowResultTask
 * later reads records from this activity. Deleting asks the presenter to delete the entry by
 * historyId and removes the row locally at once.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DetailAdapter
import app.presenter.ResultHistoryPresenter
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.ResultHistoryListBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.CustomDialogAsApple
import com.dortera.qiancamera.ui.widgets.DialogListener
import contract.ResultHistoryView
import java.util.Timer

class RecordDetailActivity : BaseActivity(), ResultHistoryView, DetailAdapter.OnDetailClickListener,
    View.OnClickListener {
    /**
     * Created in setupRecyclerView. Until then it is null, so the notify calls are skipped through
     * ?.
     */
    private var adapter: DetailAdapter? = null
    /**
     * Holds the most recently created dialog. Each listener reads it back to dismiss it, so
     * opening a new dialog replaces the reference.
     */
    private var dialog: CustomDialogAsApple? = null
    private var recordType: String? = null
    /**
     * Overwritten in readExtras; a bundle without record_title sets it to null and the header
     * shows no text.
     */
    private var title: String? = "历史记录"

    /**
     * internal so that ShowResultTask can read an entry by position when the timer fires.
     */
    internal val records = ArrayList<ResultHistoryListBean.ResultHistoryBean>()

    /** Runs the delayed recognitions; cancelled in onDestroy. */
    private val recognizeTimer = Timer()

    private val recordDetailPresenter by lazy {
        ResultHistoryPresenter()
    }

    private fun setupRecyclerView() {
        adapter = DetailAdapter(records)
        findViewById<RecyclerView>(R.id.recy_record).adapter = adapter
        findViewById<RecyclerView>(R.id.recy_record).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        adapter?.setClickListener(this)
    }


    /**
     * An empty list shows the placeholder image instead of the list. In both cases records is
     * replaced as a whole and the adapter redraws everything.
     */
    override fun showHistoryList(data: ResultHistoryListBean) {
        if (data.dataList.size == 0) {
            findViewById<ImageView>(R.id.iv_record_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recy_record).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_record_empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recy_record).visibility = View.VISIBLE
        }

        records.clear()
        records.addAll(data.dataList)
        adapter?.notifyDataSetChanged()
    }

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        // A null bundle keeps the defaults: recordType stays null, so no list is fetched, and the
        // title stays "历史记录".
        if (bundle == null) {
            return
        }
        recordType = bundle.getString("record_type")
        title = bundle.getString("record_title")
    }

    override fun getLayoutId(): Int = R.layout.activity_record_detail

    override fun onItemClick(position: Int) {
        dialog = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(v: View) {
                val shownDialog: CustomDialogAsApple? = dialog
                // The dialog is dismissed only while the activity is not finishing and the dialog
                // is showing.
                if (!isFinishing && shownDialog != null) {
                    if (shownDialog.isShowing) {
                        shownDialog.dismiss()
                    }
                }
                if (v.id == R.id.dialog_btn_right) {
                    showLoading("识别中...")
                    // Timer runs RecognizeTask on its own thread after 2000 ms, and the task moves
                    // the work back to the UI thread. The loading view stays up until
                    // ShowResultTask hides it.
                    recognizeTimer.schedule(RecognizeTask(this@RecordDetailActivity, position), 2000)
                }
            }
        })

        dialog!!.setTitle("提示")
        dialog!!.setContent("是否要识别这张图片？")
        dialog!!.setLeft("取消")
        dialog!!.setRight("识别")
        dialog!!.show()
    }

    override fun initView() {
        // The view is attached before the fetch so the presenter has a view to deliver
        // showHistoryList to.
        recordDetailPresenter.attachView(this)
        recordType?.let { recordDetailPresenter.fetchHistoryList(it) }
        setupRecyclerView()
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
    }

    override fun isToolbarEnabled(): Boolean = false

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> onBackPressed()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops recognitions still waiting on the timer, so they cannot open a result after this
        // screen is gone.
        recognizeTimer.cancel()
        recordDetailPresenter.detachView()
    }

    override fun onDeleteClick(position: Int) {
        dialog = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(v: View) {
                val shownDialog: CustomDialogAsApple? = dialog
                if (!isFinishing && shownDialog != null) {
                    if (shownDialog.isShowing) {
                        shownDialog.dismiss()
                    }
                }
                if (v.id == R.id.dialog_btn_right) {
                    // The delete is requested from the presenter, and the row is removed locally
                    // without waiting for the result.
                    records[position].historyId.let {
                        recordDetailPresenter.deleteHistory(
                            it
                        )
                    }
                    records.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                    // Rebinds the rows from position to the end, since each of them moved up by
                    // one.
                    adapter?.notifyItemRangeChanged(position, records.size)
                }
            }
        })

        dialog!!.setTitle("提示")
        dialog!!.setContent("是否要删除这张图片？")
        dialog!!.setLeft("取消")
        dialog!!.setRight("确定")
        dialog!!.show()
    }

    companion object {
        /**
         * Lets ShowResultTask start a screen through this activity's openActivity.
         */
        fun startActivityWithBundle(
            activity: RecordDetailActivity,
            clazz: Class<*>,
            bundle: Bundle?
        ) {
            activity.openActivity(clazz, bundle)
        }
    }
}
