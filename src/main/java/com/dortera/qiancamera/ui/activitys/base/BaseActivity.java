/*
 * Serves as the common base for the app's screens on top of BaseAppCompatActivity. It fixes the
 * library hooks: no transition, no event bus and a translucent status bar. onCreate styles the
 * window by the concrete class's simple name, and isToolbarEnabled lets each subclass choose the
 * bar drawable. Every instance registers its own exit receiver on the application in onCreate and
 * removes it in onDestroy, so one package.exit broadcast finishes all live screens. It also hides
 * the soft keyboard when a tap lands outside a focused EditText, and it manages one lazily created
 * loading dialog per activity.
 */
package com.dortera.qiancamera.ui.activitys.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dortera.library.base.BaseAppCompatActivity;
import com.dortera.library.net.netstatus.NetUtils;
import com.dortera.qiancamera.MintsApplication;
import com.dortera.qiancamera.R;
import com.dortera.qiancamera.ui.widgets.LoadingDialog;
import com.dortera.qiancamera.utils.StatusBarUtils;
import com.dortera.qiancamera.utils.ToastUtils;

import view.BaseView;

public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView {


    @Override
    protected BaseAppCompatActivity.TransitionMode getTransitionMode() {
        return null;
    }

    @Override
    protected boolean bindEventBus() {
        return false;
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean useTransitionAnimation() {
        return false;
    }

    @Override
    protected void readExtras(Bundle bundle) {

    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType netType) {

    }

    @Override
    protected void onNetworkDisconnected() {
        // The netfail text goes through showToast like any other message.
        showToast(getString(R.string.netfail));
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages are dropped without a toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(MintsApplication.getContext(), msg);
        }
    }

    @Override
    public MintsApplication getApp() {
        return (MintsApplication) getApplication();
    }

    /**
     * Read in onCreate after super.onCreate; true applies the sr_primary drawable as the bar
     * background.
     */
    protected abstract boolean isToolbarEnabled();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Styling is picked by the simple class name string, so renaming SplashActivity,
            // GuideActivity or CutOutActivity moves that screen into the default branch. Splash
            // and guide screens go fullscreen, and CutOutActivity gets a black navigation bar from
            // API 29. All other screens get the status bar mode and, from API 29, a transparent
            // navigation bar.
            if (TextUtils.equals(getClass().getSimpleName(), "SplashActivity") || TextUtils.equals(getClass().getSimpleName(), "GuideActivity")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (TextUtils.equals(getClass().getSimpleName(), "CutOutActivity")) {
                StatusBarUtils.transparentStatusBar(this);
                if (Build.VERSION.SDK_INT >= 29) {
                    getWindow().setNavigationBarColor(Color.BLACK);
                }
            } else {
                StatusBarUtils.transparentStatusBar(this);
                StatusBarUtils.setStatusBarMode(this);
                if (Build.VERSION.SDK_INT >= 29) {
                    getWindow().setNavigationBarColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            // A styling failure is printed and ignored, so the bar drawable and exit receiver
            // setup below still run.
            e.printStackTrace();
        }
        if (isToolbarEnabled()) {
            setBarDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sr_primary));
        }
        // The receiver field belongs to each instance, so each activity holds its own registration
        // until onDestroy removes it.
        registerExitReceiver();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive this activity's
        // window.
        dismissLoading();
        unregisterExitReceiver();
        super.onDestroy();
    }


    /**
     * Finishes only this activity. Because every BaseActivity registers its own copy, a single
     * package.exit broadcast closes all of them.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("package.exit")) {
                finish();
            }
        }
    };

    private void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("package.exit");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Not exported: only this app's own broadcasts reach it. Below API 33 the same is had with
        // the app's signature permission, which other apps cannot hold.
        if (Build.VERSION.SDK_INT >= 33) {
            MintsApplication.getInstance().registerReceiver(exitReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MintsApplication.getInstance().registerReceiver(exitReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Errors such as unregistering a receiver that was never registered are swallowed, so
     * onDestroy carries on.
     */
    private void unregisterExitReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("package.exit");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            MintsApplication.getInstance().unregisterReceiver(exitReceiver);
        } catch (Exception e) {
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the finger-up event is checked, so the keyboard is hidden at most once per tap. The
        // event is always passed on to super, whether or not the keyboard was hidden.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * window-relative bounds. The tests are strict, so a touch exactly on an edge counts as
     * outside. For example, an EditText at left 100, top 200, width 300 and height 50 spans x 100
     * to 400 and y 200 to 250. A tap at (150, 220) keeps the keyboard, while a tap at (150, 300)
     * hides it.
     */
    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Returns the activity itself for callers such as onCreate that need a Context.
     */
    public Context getContext() {
        return this;
    }

    protected LoadingDialog loadingDialog;

    @Override
    public void showLoading(String msg) {
        // Calls made on a finishing activity, or on one without a window, are ignored.
        if (getWindow() == null || isFinishing()) {
            return;
        }
        // The text is set on every call, so a repeat call before dismissLoading shows the new text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setLoadText(msg);
        loadingDialog.show();
        // Runs after show, because setDialogKeyListener acts only while the dialog is showing.
        setLoadingCancelable(false);
        setDialogKeyListener();
    }

    @Override
    public void dismissLoading() {
        try {
            if (getWindow() != null) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always cleared, even when the dialog was not showing or dismiss threw, so the next
            // showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    public final void setDialogKeyListener() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Returns true for KEYCODE_BACK, which consumes the back key so it does not close the
            // dialog. All other keys pass through.
            loadingDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Affects only touches outside the dialog; the back key is handled separately by
     * setDialogKeyListener.
     */
    public void setLoadingCancelable(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

}
