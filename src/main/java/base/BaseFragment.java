package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dortera.library.base.BaseAppCompatActivity;
import com.dortera.qiancamera.MintsApplication;
import com.dortera.qiancamera.utils.ToastUtils;

import view.BaseView;

/**
 * The base of every page: it inflates getLayoutId, then lets the page set up its data and events,
 * and calls onLazyLoad once, the first time the page is shown. Loading dialogs are the host
 * screen's.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    private boolean lazyLoaded;

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void initEvents() {
    }

    /**
     * Runs once, when the page is first resumed while shown (in a pager: when it is first the
     * current page).
     */
    protected void onLazyLoad() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!lazyLoaded && !isHidden()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyLoaded = false;
    }

    protected void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    protected void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(requireContext(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void showPermissionDeniedHint(String permissions) {
        if (getActivity() instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) getActivity()).showPermissionDeniedHint(permissions);
        }
    }

    @Override
    public void showLoading(String msg) {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showLoading(msg);
        }
    }

    @Override
    public void dismissLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).dismissLoading();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(MintsApplication.getContext(), msg);
    }

    @Override
    public MintsApplication getApp() {
        return MintsApplication.getInstance();
    }
}
