/*
 * Shows the history screen, where a RecyclerView lists ten record categories with icons. Tapping a
 * row opens RecordDetailActivity with the row's title and the matching ScanConstant name. The
 * adapter reports taps back through onItemClick with the row position. The list order in
 * initRecordList and the position switch in onItemClick are kept separately, so they must stay in
 * the same order or a row opens the wrong category. The back icon passes a ClickGuard check before
 * calling onBackPressed.
 */
package com.dortera.qiancamera.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dortera.qiancamera.R;
import com.dortera.qiancamera.common.ScanConstant;
import com.dortera.qiancamera.mvp.model.HistoryBean;
import com.dortera.qiancamera.ui.activitys.base.BaseActivity;

import click.ClickGuard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.adapter.RecordAdapter;

/**
 *     desc   :记录界面
 */
public final class RecordActivity extends BaseActivity implements RecordAdapter.OnRecordClickListener, View.OnClickListener {
    // Views already looked up by id
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    /**
     * Maps a row position to a display title and a ScanConstant. Position 3, for example, gives
     * 银行卡 and bankcard, matching the fourth entry added in initRecordList.
     */
    @Override
    public void onItemClick(int position) {
        // These defaults are used when the position is outside 0 to 9. The title becomes 其他 and
        // the type advanced_general, the same type as position 0 but with a different title.
        String typeName = "其他";
        Bundle bundle = new Bundle();
        ScanConstant type = ScanConstant.advanced_general;
        switch (position) {
            case 0:
                typeName = "万能";
                type = ScanConstant.advanced_general;
                break;
            case 1:
                typeName = "行驶证";
                type = ScanConstant.vehicle_license_front;
                break;
            case 2:
                typeName = "驾驶证";
                type = ScanConstant.driving_license;
                break;
            case 3:
                typeName = "银行卡";
                type = ScanConstant.bankcard;
                break;
            case 4:
                typeName = "身份证";
                type = ScanConstant.idcard_front;
                break;
            case 5:
                typeName = "拍照取字";
                type = ScanConstant.general_basic;
                break;
            case 6:
                typeName = "手写字";
                type = ScanConstant.handwriting;
                break;
            case 7:
                typeName = "花草植物";
                type = ScanConstant.plant;
                break;
            case 8:
                typeName = "鸟兽动物";
                type = ScanConstant.animal;
                break;
            case 9:
                typeName = "发票";
                type = ScanConstant.vat_invoice;
                break;
            default:
                break;
        }
        bundle.putString("record_title", typeName);
        // The enum's name is passed, not the enum itself, so RecordDetailActivity receives a plain
        // string under record_type.
        bundle.putString("record_type", type.name());
        openActivity(RecordDetailActivity.class, bundle);
    }

    @Override
    protected void initView() {
        // The list and its adapter are set up before the title bar views are filled.
        initRecordList();
        ((TextView) findViewCached(R.id.tv_title)).setText(getString(R.string.history_record));
        findViewCached(R.id.iv_left_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewCached(R.id.iv_left_icon)).setImageResource(R.mipmap.ic_arrow_back);
        findViewCached(R.id.iv_left_icon).setOnClickListener(this);
    }

    @Override
    protected boolean isToolbarEnabled() {
        // Returning false makes the base onCreate skip the title-bar drawable. The tv_title and
        // back icon are still filled in by initView.
        return false;
    }

    /**
     * Taps that ClickGuard.isFastClick flags for this view are dropped before the id check. A null
     * view, or any id other than the back icon, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        Integer clickedId = v == null ? null : Integer.valueOf(v.getId());
        if (clickedId != null && clickedId.intValue() == R.id.iv_left_icon) {
            // Goes through onBackPressed, unlike ClassifyActivity's direct finish, so any back
            // handling the activity has still runs.
            onBackPressed();
        }
    }

    /**
     * Same memoizing lookup as in ClassifyActivity. A hit returns the stored view; a miss calls
     * findViewById and stores only a non-null result.
     */
    public View findViewCached(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            }
        }
        return view;
    }

    /**
     * Builds the ten fixed rows in the order that onItemClick's switch expects, positions 0 to 9.
     */
    private void initRecordList(){
        List<HistoryBean> historyBeans = new ArrayList<HistoryBean>();
        HistoryBean historyBean;
        historyBean = new HistoryBean(R.mipmap.ic_wn,"万能");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_xsb,"行驶证");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_jsz,"驾驶证");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_bankcard,"银行卡");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_idcard,"身份证");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_pzqz,"拍照取字");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_sxz,"手写字");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_aczw,"花草植物");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_nsdw,"鸟兽动物");
        historyBeans.add(historyBean);
        historyBean = new HistoryBean(R.mipmap.ic_fp,"发票");
        historyBeans.add(historyBean);

        // The adapter is given the list directly, and both RecyclerView lookups resolve through
        // the same cached view. The click listener is attached after the adapter is set, and it
        // routes row taps to onItemClick.
        RecordAdapter recordAdapter = new RecordAdapter(historyBeans);
        ((RecyclerView) findViewCached(R.id.recy_record)).setAdapter(recordAdapter);
        ((RecyclerView) findViewCached(R.id.recy_record)).addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recordAdapter.setClickListener(this);
    }
}
