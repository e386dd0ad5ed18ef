package manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dortera.qiancamera.MintsApplication;
import com.dortera.qiancamera.mvp.model.UserBean;
import com.google.gson.Gson;

/**
 * The signed-in user: the token the server issued, the user's data from the last sign-in or
 * baseMsg, and the VIP state.
 */
public class UserManager {
    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static final String KEY_PAID = "paid";
    private static UserManager instance;

    private final Gson gson = new Gson();

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MintsApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the server's user. A reply without a token (baseMsg) keeps the token already held.
     */
    public void saveUser(UserBean user) {
        if (user == null) {
            return;
        }
        UserBean old = getUser();
        if (TextUtils.isEmpty(user.getToken()) && old != null) {
            user.setToken(old.getToken());
        }
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public UserBean getUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, UserBean.class);
    }

    public String getToken() {
        UserBean user = getUser();
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    /**
     * Signed in with a phone number, not only as a visitor of this device.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getPhone());
    }

    public boolean isVip() {
        UserBean user = getUser();
        return prefs().getBoolean(KEY_PAID, false)
                || (user != null && (user.isForever() || user.getExpireTime() > 0));
    }

    public void setPaid(boolean paid) {
        prefs().edit().putBoolean(KEY_PAID, paid).apply();
    }

    public String getPhone() {
        UserBean user = getUser();
        return user == null ? null : user.getMobile();
    }

    public String getUserId() {
        UserBean user = getUser();
        return user == null ? null : user.getUserId();
    }

    public String getNickname() {
        UserBean user = getUser();
        return user == null ? null : user.getNickname();
    }

    public String getAccount() {
        UserBean user = getUser();
        return user == null ? null : user.getAccount();
    }

    public String getAvatar() {
        UserBean user = getUser();
        return user == null ? null : user.getAvatar();
    }

    /**
     * The server no longer knows the token: the user is dropped, and the next start signs the
     * device in again.
     */
    public void onUnauthorized() {
        prefs().edit().clear().apply();
    }
}
