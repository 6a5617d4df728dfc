// Stand-in for the 4399 operate SDK, a sign-in and billing service that cannot be had here.
// Every answer comes at once on the calling thread. What the player does in the SDK's own
// screens is set on it: the account entered at login (by a test, or by the start), the switch of
// account in the user center and the answer to quitting. A recharge goes unpaid unless a test's
// own call sets it paid.
package cn.m4399.operate;

import android.app.Activity;
import android.util.Log;

public class OperateCenter {
    private static final String TAG = "OperateCenter";
    private static final int SUCCESS = 0;
    private static final int LOGIN_CLOSED = 1;
    private static final int LOGGED_OUT = 2;
    private static final int UNPAID = 3;

    private static OperateCenter instance;

    private OperateCenterConfig config;
    private OnInitGloabListener initListener;
    private User current;
    private User playerAccount;
    private boolean rechargePaid;
    private boolean playerQuits = true;

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User user);

        void onUserAccountLogout(boolean fromUserCenter, int code);

        void onSwitchUserAccountFinished(User user);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean isSucceed, int statusCode, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean isSucceed, int statusCode, String message);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public static synchronized OperateCenter getInstance() {
        if (instance == null) {
            instance = new OperateCenter();
        }
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static String getResultMsg(int code) {
        switch (code) {
            case SUCCESS: return "success";
            case LOGIN_CLOSED: return "the player closed the login";
            case LOGGED_OUT: return "logged out";
            case UNPAID: return "not paid";
            default: return "unknown result " + code;
        }
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public void init(Activity activity, OnInitGloabListener listener) {
        Log.i(TAG, "init with " + config);
        initListener = listener;
        listener.onInitFinished(isLogin(), getCurrentAccount());
    }

    /** The account that the player enters when asked to sign in; null closes the login. */
    public void setPlayerAccount(User user) {
        playerAccount = user;
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        if (playerAccount == null) {
            listener.onLoginFinished(false, LOGIN_CLOSED, null);
            return;
        }
        current = playerAccount;
        listener.onLoginFinished(true, SUCCESS, current);
    }

    public boolean isLogin() {
        return current != null;
    }

    public User getCurrentAccount() {
        return current != null ? current : new User("", "");
    }

    public void logout() {
        current = null;
        initListener.onUserAccountLogout(false, LOGGED_OUT);
    }

    /** The player switching to another account in the SDK's user center. */
    public void switchAccount(User user) {
        current = user;
        initListener.onSwitchUserAccountFinished(user);
    }

    /** Only a test's own call may set a recharge paid. */
    public void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public void recharge(Activity activity, int yuan, String orderId, String productName,
            OnRechargeFinishedListener listener) {
        Log.i(TAG, "recharge " + yuan + " yuan for " + orderId + ", " + productName);
        int code = rechargePaid ? SUCCESS : UNPAID;
        listener.onRechargeFinished(rechargePaid, code, getResultMsg(code));
    }

    /** The player's answer when asked whether to quit. */
    public void setPlayerQuits(boolean quits) {
        playerQuits = quits;
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        listener.onQuitGame(playerQuits);
    }

    /** Ends the session; the next getInstance starts a new one. */
    public void destroy() {
        current = null;
        synchronized (OperateCenter.class) {
            instance = null;
        }
    }
}
