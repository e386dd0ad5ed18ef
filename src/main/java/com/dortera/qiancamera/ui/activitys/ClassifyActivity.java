/*
 * Shows the more-functions screen and routes each tile tap to the camera. initView sets the title
 * and back arrow, then registers this activity as the click listener on the back icon and eight
 * recognition tiles. onClick maps the tapped view id to a recognition type and opens
 * CameraActivity with that type's enum name under the IMAGE_TYPE extra. Seven tiles send
 * ScanConstant values and the trans tile sends TransConstant.translation, so names from two enums
 * share one key. All view lookups go through findViewCached, which keeps each found view in
 * viewCache.
 */
package com.dortera.qiancamera.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.qiancamera.R;
import com.dortera.qiancamera.common.ScanConstant;
import com.dortera.qiancamera.common.TransConstant;
import com.dortera.qiancamera.ui.activitys.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassifyActivity extends BaseActivity implements View.OnClickListener {
    // Views already looked up by id
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classify;
    }

    /**
     * Every lookup here goes through findViewById, so the layout from getLayoutId must already be
     * inflated. A tile id missing from that layout would give null and make its setOnClickListener
     * call throw.
     */
    @Override
    protected void initView() {
        ((TextView) findViewCached(R.id.tv_title)).setText(getString(R.string.str_more_function));
        findViewCached(R.id.iv_left_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewCached(R.id.iv_left_icon)).setImageResource(R.mipmap.ic_arrow_back);
        findViewCached(R.id.iv_left_icon).setOnClickListener(this);

        findViewCached(R.id.car_card).setOnClickListener(this);
        findViewCached(R.id.drive_car_card).setOnClickListener(this);
        findViewCached(R.id.bankcard).setOnClickListener(this);
        findViewCached(R.id.idcard).setOnClickListener(this);
        findViewCached(R.id.plant).setOnClickListener(this);
        findViewCached(R.id.animal).setOnClickListener(this);
        findViewCached(R.id.get_word).setOnClickListener(this);
        findViewCached(R.id.trans).setOnClickListener(this);
    }

    /**
     * Returning true makes BaseActivity.onCreate apply the sr_primary bar drawable to this screen.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Each nested test moves on to the next id only when the view is not that id, so the first
     * match wins. A null view gives a null id that passes every test and returns at the innermost
     * check without acting. For example, tapping bankcard gets past the back, car_card and
     * drive_car_card tests; the bankcard condition is then false, so control skips to the block
     * that sends ScanConstant.bankcard.
     */
    @Override
    public void onClick(View v) {
        Integer clickedId = v == null ? null : Integer.valueOf(v.getId());
        if (clickedId == null || clickedId.intValue() != R.id.iv_left_icon) {
            if (clickedId == null || clickedId.intValue() != R.id.car_card) {
                if (clickedId == null || clickedId.intValue() != R.id.drive_car_card) {
                    if (clickedId == null || clickedId.intValue() != R.id.bankcard) {
                        if (clickedId == null || clickedId.intValue() != R.id.idcard) {
                            if (clickedId == null || clickedId.intValue() != R.id.plant) {
                                if (clickedId == null || clickedId.intValue() != R.id.animal) {
                                    // The get_word tile sends general_basic, the type the
                                    // record screen's "拍照取字" entry lists.
                                    if (clickedId == null || clickedId.intValue() != R.id.get_word) {
                                        // Any id not listed above returns here with no navigation.
                                        if (clickedId == null || clickedId.intValue() != R.id.trans) {
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        // The value comes from TransConstant rather than
                                        // ScanConstant, yet it goes under the same IMAGE_TYPE key
                                        // as the scan types.
                                        bundle.putString("IMAGE_TYPE", TransConstant.translation.name());
                                        openActivity(CameraActivity.class, bundle);
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("IMAGE_TYPE", ScanConstant.general_basic.name());
                                    openActivity(CameraActivity.class, bundle);
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("IMAGE_TYPE", ScanConstant.animal.name());
                                openActivity(CameraActivity.class, bundle);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("IMAGE_TYPE", ScanConstant.plant.name());
                            openActivity(CameraActivity.class, bundle);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // The id card tile always sends the front-side type.
                        bundle.putString("IMAGE_TYPE", ScanConstant.idcard_front.name());
                        openActivity(CameraActivity.class, bundle);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_TYPE", ScanConstant.bankcard.name());
                    openActivity(CameraActivity.class, bundle);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("IMAGE_TYPE", ScanConstant.driving_license.name());
                openActivity(CameraActivity.class, bundle);
                return;
            }
            Bundle bundle = new Bundle();
            // The car_card tile maps to vehicle_license_front, while drive_car_card maps to
            // driving_license.
            bundle.putString("IMAGE_TYPE", ScanConstant.vehicle_license_front.name());
            openActivity(CameraActivity.class, bundle);
            return;
        }
        // Only the back icon reaches here, and it calls finish directly rather than onBackPressed.
        finish();
    }

    /**
     * Returns the stored view on a hit; on a miss it calls findViewById and stores the result only
     * when non-null. A missing id is therefore searched again on each call, and null is handed
     * back to the caller.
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
}
