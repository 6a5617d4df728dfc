package com.talvolia.yydzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.unity3d.player.UnityPlayer;

/** The jobs as Android and the game's Unity scripts start them; what Unity is told is read from the Unity stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private static final User BOB = new User("7", "bob");
    /**
     * The exact text the activity must send, including the space after the comma.
     */
    private static final String BOB_INFO = "{\"id\":\"7\", \"name\":\"bob\"}";
    /**
     * The tests expect fee 650 to be recharged as 6 yuan, as dividing by 100 and dropping the
     * remainder would give; by the same rule fee 50 gives 0 yuan.
     */
    private static final String ORDER = "{\"fee\":\"650\",\"feeDesc\":\"Gems\",\"notifyId\":\"order-1\",\"extInfo\":\"{}\"}";
    private static final String RECHARGE = "recharge 6 yuan for order-1, Gems";

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private OperateCenter sdk;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // The same singleton the activity set up during setup(), so player actions set on it are
        // seen by the activity.
        sdk = OperateCenter.getInstance();
    }

    @After
    public void endSdkSession() {
        // Destroying clears the static instance, so the next test's getInstance builds a fresh
        // one. After the quit test has already destroyed it, this call makes a new one and ends
        // that one too.
        OperateCenter.getInstance().destroy();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static List<String> sentToUnity() {
        // UnitySendMessage logs "object.method message", so this prefix picks out the messages
        // sent to the GetSkyConfig object.
        return logs("Unity").stream().filter(msg -> msg.startsWith("GetSkyConfig.")).collect(Collectors.toList());
    }

    private ShadowTelephonyManager phone() {
        // The shadow lets tests set the IMEI and IMSI and take away the phone-state permission.
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void startSetsUpShareSdkAndUnityPlayer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof gameApp);
        assertEquals("YOUR_WEIXIN_APP_ID", PlatformConfig.weixinAppId);
        assertEquals("YOUR_WEIXIN_APP_SECRET", PlatformConfig.weixinAppSecret);
        assertSame(activity, UnityPlayerActivity.instance());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof UnityPlayer);
        assertTrue(content.isFocused());
        assertEquals("u3d", Config.shareType);
        // The one init line is built by OperateCenterConfig.toString from the settings the
        // activity gave its Builder.
        assertEquals(List.of("init with gameKey YOUR_4399_GAME_KEY, orientation 0, float icon POPLOGOSTYLE_ONE"
                + " at POS_LEFT, debug false, excess false"), logs("OperateCenter"));
        assertEquals(List.of("4399 sdk init finish", "4399网游支付SDK vstand-in gameKey : YOUR_4399_GAME_KEY"),
                logs("4399"));
    }

    @Test
    public void registerSendsThirdInfoThenRegister() {
        sdk.setPlayerAccount(BOB);
        activity.doRegister();
        assertEquals(List.of("GetSkyConfig.SetThirdInfo " + BOB_INFO, "GetSkyConfig.RegisterSDK " + BOB_INFO),
                sentToUnity());
    }

    @Test
    public void bindSendsThirdInfoThenBind() {
        sdk.setPlayerAccount(BOB);
        activity.doSdkLogin();
        assertEquals(List.of("GetSkyConfig.SetThirdInfo " + BOB_INFO, "GetSkyConfig.BindSDK " + BOB_INFO),
                sentToUnity());
    }

    @Test
    public void closedLoginOnlyLogsItsStatusCode() {
        activity.doRegister();
        activity.doSdkLogin();
        assertEquals(List.of(), sentToUnity());
        assertEquals(2, logs("4399").stream().filter(msg -> msg.startsWith("third login failed => ")).count());
    }

    @Test
    public void logoutAndUserCenterSwitchSendSwitchAccount() {
        // The first message comes from doChangeAccount and the second from the init listener's
        // switch callback; both carry an empty message, which leaves the trailing space.
        activity.doChangeAccount();
        sdk.switchAccount(new User("8", "ann"));
        assertEquals(List.of("GetSkyConfig.SwitchAccount ", "GetSkyConfig.SwitchAccount "), sentToUnity());
    }

    @Test
    public void purchaseSignsInFirstAndTellsOfUnpaidRecharge() {
        sdk.setPlayerAccount(BOB);
        activity.doPurchase(ORDER);
        assertTrue(sdk.isLogin());
        assertEquals(List.of(RECHARGE), logs("OperateCenter").subList(1, 2));
        assertEquals(List.of("GetSkyConfig.ShowTip 支付失败！"), sentToUnity());
    }

    @Test
    public void purchaseWhenSignedInNeedsNoLoginAndPaidShowsNoTip() {
        sdk.setPlayerAccount(BOB);
        sdk.login(activity, (isSucceed, statusCode, user) -> { });
        // With no account left, any further login would be closed, so a recharge here proves the
        // existing session was reused.
        sdk.setPlayerAccount(null);
        sdk.setRechargePaid(true);
        activity.doPurchase(ORDER);
        // The same order without extInfo is still recharged.
        activity.doPurchase(ORDER.replace(",\"extInfo\":\"{}\"", ""));
        assertEquals(List.of(RECHARGE, RECHARGE), logs("OperateCenter").subList(1, 3));
        assertEquals(List.of(), sentToUnity());
    }

    @Test
    public void failedSignInStopsPurchaseWithTip() {
        // No account, so the sign-in fails and only the init line is logged; recharge is never
        // called.
        activity.doPurchase(ORDER);
        assertEquals(1, logs("OperateCenter").size());
        assertEquals(List.of("GetSkyConfig.ShowTip 未登录4399账号，支付失败！"), sentToUnity());
    }

    @Test
    public void zeroPriceOrUnreadableOrderStopsBeforeSdk() {
        sdk.setPlayerAccount(BOB);
        activity.doPurchase(ORDER);
        activity.doPurchase("not json");
        activity.doPurchase(ORDER.replace("650", "6.5"));
        activity.doPurchase(ORDER.replace("650", "50"));
        // Only the first order reaches recharge. "not json" cannot be read, "6.5" is not a whole
        // fee, and 50 comes to 0 yuan.
        assertEquals(List.of(RECHARGE), logs("OperateCenter").subList(1, logs("OperateCenter").size()));
    }

    @Test
    public void quitConfirmedDestroysSdkAndEndsApp() {
        activity.doSDKQuit();
        assertNull(activity.mOpeCenter);
        assertNotSame(sdk, OperateCenter.getInstance());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void quitDeclinedKeepsPlaying() {
        sdk.setPlayerQuits(false);
        activity.doSDKQuit();
        assertSame(sdk, activity.mOpeCenter);
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesUnity() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // setup() already resumed once, which gives the first "resume"; destroy reaches Unity as
        // "quit".
        controller.pause().resume().configurationChange(landscape).windowFocusChanged(false).destroy();
        assertEquals(List.of("resume", "pause", "resume", "configurationChanged " + landscape,
                "windowFocusChanged false", "quit"), logs("Unity"));
    }

    @Test
    public void inputGoesToUnityAndItsAnswerIsReturned() {
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, 1, 0)));
        assertEquals(5, logs("Unity").stream().filter(msg -> msg.startsWith("injectEvent ")).count());
    }

    @Test
    public void activityResultGoesToShareApi() {
        Intent data = new Intent("shared");
        // RESULT_OK is -1, which appears in the logged line.
        activity.onActivityResult(5, Activity.RESULT_OK, data);
        assertEquals(List.of("no share in flight for result 5 -1 " + data), logs("UMShareAPI"));
    }

    @Test
    public void openUrlStartsTheBrowserOnIt() {
        // Robolectric does not check by default that the named browser component exists, so the
        // explicit stock-browser intent is recorded as started.
        activity.OpenUrl("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
        assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
                intent.getComponent());
    }

    @Test
    public void openUrlWithoutStockBrowserGoesToAnyBrowser() {
        // Once activities are checked, starting an intent that resolves to nothing throws; only
        // the plain VIEW intent is registered, so the activity has to fall back to it without a
        // component.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        activity.OpenUrl("https://example.com/page");
        // filterEquals compares action, data, type, component and categories, not extras.
        assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void skyConfigReadsManifestVersionAndPhone() throws Exception {
        phone().setSubscriberId("460011234567890");
        phone().setDeviceId("860000000000001");
        // Combines manifest values, the version and both telephony ids into one JSON text, which
        // is checked character for character.
        assertEquals("{\"skyAppId\":\"100009\",\"serverId\":\"android\",\"version\":\"1.0.0\",\"showexit\":\"false\","
                + "\"channelId\":\"360\",\"payPlat\":\"4399\",\"imsi\":\"460011234567890\",\"imei\":\"860000000000001\","
                + "\"umeng\":\"official\",\"channelName\":\"第三方\",\"canVisitor\":\"true\",\"showQQ\":\"false\"}",
                activity.getSkyConfig());
    }

    @Test
    public void skyConfigFallsBackWhenPhoneStateCannotBeRead() throws Exception {
        phone().setReadPhoneStatePermission(false);
        // Without the permission the fallback text is different: the spacing after skyAppId
        // changes, the last four fields are missing, and imsi and imei both get the same fixed
        // value.
        assertEquals("{\"skyAppId\":\"100009\", \"serverId\":\"android\",\"version\":\"1.0.0\",\"showexit\":\"false\","
                + "\"channelId\":\"360\",\"payPlat\":\"4399\",\"imsi\":\"460000000000000\",\"imei\":\"460000000000000\"}",
                activity.getSkyConfig());
    }

    @Test
    public void deviceIdsComeFromTelephony() {
        phone().setDeviceId("860000000000001");
        phone().setSubscriberId("460011234567890");
        assertEquals("860000000000001", activity.getIMEI());
        assertEquals("460011234567890", activity.getIMSI());
    }

    @Test
    public void userButtonLogsCurrentAccount() {
        sdk.setPlayerAccount(BOB);
        activity.doRegister();
        activity.onUserButtonClicked(new View(activity));
        List<String> logs = logs("4399");
        // The last "4399" line is User.toString of the account signed in by doRegister.
        assertEquals(BOB.toString(), logs.get(logs.size() - 1));
    }
}
