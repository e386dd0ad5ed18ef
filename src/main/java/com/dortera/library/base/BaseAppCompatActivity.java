package com.dortera.library.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dortera.library.net.netstatus.NetUtils;
import com.dortera.qiancamera.R;

/**
 * The base of every screen: it reads the intent's extras, sets the layout, then lets the screen
 * set up its views; it reports network changes, tints the status bar, and opens other screens.
 * The hooks, one name each: getLayoutId, readExtras, initView, useTranslucentStatusBar,
 * getTransitionMode with useTransitionAnimation, onNetworkConnected and onNetworkDisconnected.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * How the screen leaves when useTransitionAnimation is on: SCALE shrinks it away.
     */
    public enum TransitionMode {
        SCALE
    }

    private BroadcastReceiver networkReceiver;
    private View statusBarTint;

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * The intent's extras (null when there are none), read before the layout is set.
     */
    protected void readExtras(Bundle extras) {
    }

    protected abstract TransitionMode getTransitionMode();

    protected abstract boolean useTransitionAnimation();

    protected abstract boolean useTranslucentStatusBar();

    /**
     * Whether the screen takes part in an event bus. This build bundles none, so the answer is
     * the screen's own to act on.
     */
    protected abstract boolean bindEventBus();

    /**
     * The view that loading or empty states would cover, or null for the whole screen.
     */
    protected abstract View getTargetView();

    protected abstract void onNetworkConnected(NetUtils.NetType type);

    protected abstract void onNetworkDisconnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras(getIntent().getExtras());
        if (useTranslucentStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered on registering tells the current state, not a change.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                NetUtils.NetType type = NetUtils.getNetType(context);
                if (type == NetUtils.NetType.NONE) {
                    onNetworkDisconnected();
                } else {
                    onNetworkConnected(type);
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initView();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (useTransitionAnimation() && getTransitionMode() == TransitionMode.SCALE) {
            overridePendingTransition(0, R.anim.scale_out);
        }
    }

    /**
     * Paints the drawable behind the status bar; null takes the paint away.
     */
    protected void setBarDrawable(Drawable drawable) {
        if (statusBarTint == null) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            statusBarTint = new View(this);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarTint,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        statusBarTint.setBackground(drawable);
        statusBarTint.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    protected void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    protected void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Opens the screen in place of this one, which finishes.
     */
    protected void switchToActivity(Class<?> clazz) {
        switchToActivity(clazz, null);
    }

    protected void switchToActivity(Class<?> clazz, Bundle bundle) {
        openActivity(clazz, bundle);
        finish();
    }

    /**
     * Tells the user that the named permissions were refused and offers the app's settings page.
     */
    public void showPermissionDeniedHint(String permissions) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("请在设置中开启" + permissions + "权限，以便正常使用该功能")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()))))
                .show();
    }
}
