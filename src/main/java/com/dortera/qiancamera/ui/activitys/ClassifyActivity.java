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

/**
 * Menu of recognition entries. Each tile opens CameraActivity with the name of an enum constant
 * stored under "IMAGE_TYPE". The back icon closes this screen.
 */
public final class ClassifyActivity extends BaseActivity implements View.OnClickListener {
    // Views already looked up by id
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classify;
    }

    @Override
    protected void initView() {
        ((TextView) findViewCached(R.id.tv_title)).setText(getString(R.string.str_more_function));
        ((ImageView) findViewCached(R.id.iv_left_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewCached(R.id.iv_left_icon)).setImageResource(R.mipmap.ic_arrow_back);
        ((ImageView) findViewCached(R.id.iv_left_icon)).setOnClickListener(this);

        ((TextView) findViewCached(R.id.car_card)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.drive_car_card)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.bankcard)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.idcard)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.plant)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.animal)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.get_word)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.trans)).setOnClickListener(this);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id. That id fails every check below and reaches the bare
        // return, so nothing happens.
        Integer valueOf = v == null ? null : Integer.valueOf(v.getId());
        // Each level falls inward when the id does not match. The code after a closing brace runs
        // only for the id tested at that level. When adding a tile, add a level and its branch
        // together.
        if (valueOf == null || valueOf.intValue() != R.id.iv_left_icon) {
            if (valueOf == null || valueOf.intValue() != R.id.car_card) {
                if (valueOf == null || valueOf.intValue() != R.id.drive_car_card) {
                    if (valueOf == null || valueOf.intValue() != R.id.bankcard) {
                        if (valueOf == null || valueOf.intValue() != R.id.idcard) {
                            if (valueOf == null || valueOf.intValue() != R.id.plant) {
                                if (valueOf == null || valueOf.intValue() != R.id.animal) {
                                    // The get_word tile sends general_basic, the type the
                                    // record screen's "拍照取字" entry lists.
                                    if (valueOf == null || valueOf.intValue() != R.id.get_word) {
                                        if (valueOf == null || valueOf.intValue() != R.id.trans) {
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        // Only this branch takes its value from TransConstant. All
                                        // the others use ScanConstant, so "IMAGE_TYPE" can carry a
                                        // name from either enum.
                                        bundle.putString("IMAGE_TYPE", TransConstant.translation.name());
                                        openActivity(CameraActivity.class, bundle);
                                        return;
                                    }
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("IMAGE_TYPE", ScanConstant.general_basic.name());
                                    openActivity(CameraActivity.class, bundle2);
                                    return;
                                }
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("IMAGE_TYPE", ScanConstant.animal.name());
                                openActivity(CameraActivity.class, bundle3);
                                return;
                            }
                            Bundle bundle4 = new Bundle();
                            bundle4.putString("IMAGE_TYPE", ScanConstant.plant.name());
                            openActivity(CameraActivity.class, bundle4);
                            return;
                        }
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("IMAGE_TYPE", ScanConstant.idcard_front.name());
                        openActivity(CameraActivity.class, bundle5);
                        return;
                    }
                    Bundle bundle6 = new Bundle();
                    bundle6.putString("IMAGE_TYPE", ScanConstant.bankcard.name());
                    openActivity(CameraActivity.class, bundle6);
                    return;
                }
                Bundle bundle7 = new Bundle();
                bundle7.putString("IMAGE_TYPE", ScanConstant.driving_license.name());
                openActivity(CameraActivity.class, bundle7);
                return;
            }
            Bundle bundle8 = new Bundle();
            bundle8.putString("IMAGE_TYPE", ScanConstant.vehicle_license_front.name());
            openActivity(CameraActivity.class, bundle8);
            return;
        }
        // Reached only for the back icon.
        finish();
    }

    /**
     * Only non-null results are cached, so an id missing from the layout is looked up again on
     * every call. Callers cast the result and call methods on it directly. A missing id therefore
     * throws NullPointerException, and a view of another type throws ClassCastException.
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
