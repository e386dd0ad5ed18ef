package view;

import com.dortera.qiancamera.MintsApplication;

/**
 * What every screen offers its presenter: a loading dialog, a toast and the application.
 */
public interface BaseView {

    void showLoading(String msg);

    void dismissLoading();

    /** The name callers use for dismissLoading. */
    default void hideLoading() {
        dismissLoading();
    }

    void showToast(String msg);

    MintsApplication getApp();
}
