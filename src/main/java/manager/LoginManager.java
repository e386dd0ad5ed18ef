/*
 * A lazily created singleton sends the baseMsg request with os=android on the io scheduler and
 * handles the reply on the main thread. Nothing is returned to the caller; the only effect is on
 * what UserManager keeps.
 */
package manager;

import com.dortera.qiancamera.MintsApplication;
import com.dortera.qiancamera.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs the stored user in again: the server's current record of the user (baseMsg) replaces
 * the kept one.
 */
public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void autoLogin() {
        Map<String, Object> params = new HashMap<>();
        params.put("os", "android");
        MintsApplication.getInstance().getApiService().getUserBaseMsg(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only status 200 updates the stored user. Any other status is dropped
                    // silently, and a thrown error is only logged.
                    if (response.getStatus() == 200) {
                        UserManager.getInstance().saveUser(response.getData());
                    }
                }, LogUtils::e);
    }
}
