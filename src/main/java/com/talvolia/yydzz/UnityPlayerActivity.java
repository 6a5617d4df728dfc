/*
 * Hosts the Unity player as the activity's only view and connects it to the 4399 operate-center
 * SDK and the Umeng share API. Lifecycle, focus, configuration and input events are forwarded to
 * the UnityPlayer. Login, purchase and account results go back to Unity through UnitySendMessage,
 * addressed to the Unity object named GetSkyConfig. onCreate must run first: it sets the static
 * Instance and builds mOpeCenter through initSDK, and the login, purchase and quit methods depend
 * on both. The payPrice, productName and orderId fields carry one purchase from parsing into the
 * SDK callbacks.
 */
package com.talvolia.yydzz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{
    /**
     * Created in onCreate; every lifecycle and input override below dereferences it, so none of
     * them may run before onCreate.
     */
    protected UnityPlayer mUnityPlayer;
    private Activity mActivity = null;
    /**
     * Set by doPurchase and read again inside its login callback when that callback runs, not when
     * doPurchase was called.
     */
    public int payPrice = 0;
    public String productName = "";
    public String orderId = "";

    // SDK参数
    private static final String TAG = "4399";
    private static final String GAME_KEY = "YOUR_4399_GAME_KEY";
    private static final int MAX_MARK_LENTH = 32;

    // SDK接口变量，只需要一份
    OperateCenter mOpeCenter;

    /**
     * Set in onCreate, so instance(), getIMEI and getIMSI see null before then; a later onCreate
     * replaces it with the newer activity.
     */
    private static UnityPlayerActivity Instance;
    public static UnityPlayerActivity instance()
    {
        return Instance;
    }

    protected void onCreate(Bundle bundle)
    {
        Instance = this;
        mActivity = this;
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Configures the share library before UMShareAPI.get creates its instance for this
        // activity.
        Config.shareType = "u3d";
        UMShareAPI.get(this);

        // Builds mOpeCenter; any method that uses it would throw a NullPointerException if called
        // before this.
        initSDK();

        showSDKVersion();
    }

    private void showSDKVersion() {
		Log.e(TAG, "4399网游支付" + "SDK v" + OperateCenter.getVersion() + " gameKey : " + GAME_KEY);
	}

    /**
     * Starts an SDK login. On success the user JSON is sent to Unity twice, first as SetThirdInfo
     * and then as RegisterSDK. On failure only the status code is logged, so Unity receives no
     * message.
     */
    protected void doRegister() {
        mOpeCenter.login(mActivity, new OperateCenter.OnLoginFinishedListener() {
        	
			@Override
			public void onLoginFinished(boolean isSucceed, int statusCode, User user) {
				if (isSucceed) {
    				Log.d(TAG, "third login success => " + user);   				
    				// Builds {"id":"<uid>", "name":<quoted name>}; only the name goes through
    				// JSONObject.quote, so a name like a"b becomes "a\"b", while the uid is
    				// inserted as is.
    				String UserInfo = "{\"id\":\""+user.getUid()+"\", \"name\":"+JSONObject.quote(user.getName())+"}";
    				UnityPlayer.UnitySendMessage("GetSkyConfig", "SetThirdInfo", UserInfo);
    				
    				Log.e(TAG, "UserInfo: "+UserInfo);
    				
    				UnityPlayer.UnitySendMessage("GetSkyConfig", "RegisterSDK", UserInfo);
				} else { // 未登录
					Log.d(TAG, "third login failed => " + statusCode);
				}
			}
		});

        Log.d(TAG, "isLogin: " + mOpeCenter.isLogin());
    }

    /**
     * Same login flow as doRegister; the only difference is that the second message is BindSDK
     * instead of RegisterSDK.
     */
    protected void doSdkLogin() {
        mOpeCenter.login(mActivity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean isSucceed, int statusCode, User user) {
                if (isSucceed) {
                    Log.d(TAG, "third login success => " + user);
				    String UserInfo = "{\"id\":\""+user.getUid()+"\", \"name\":"+JSONObject.quote(user.getName())+"}";
                    UnityPlayer.UnitySendMessage("GetSkyConfig", "SetThirdInfo", UserInfo);
                    Log.e(TAG, "UserInfo: "+UserInfo);
                    UnityPlayer.UnitySendMessage("GetSkyConfig", "BindSDK", UserInfo);
                } else { // 未登录
                    Log.d(TAG, "third login failed => " + statusCode);
                }
            }
        });
        Log.d(TAG, "isLogin: " + mOpeCenter.isLogin());
    }

	/**
	 * Unity learns of the change only through the onUserAccountLogout handler registered in
	 * initSDK, which sends it SwitchAccount.
	 */
	protected void doChangeAccount() {
        // 该api会触发OnUserAccountLogoutListener.onUserAccountLogout回调
        mOpeCenter.logout();
	}


	public void onUserButtonClicked(View view) {
		Log.i(TAG, mOpeCenter.getCurrentAccount().toString());
	}
	
	/**
	 * 充值请求
	 */
	public void doPurchase(final String custom) {
        Log.e(TAG, "purchase start" + custom);
        // Reset first, so a failed parse cannot reuse the previous purchase's values.
        payPrice = 0;
        productName = "";
        orderId = "";
        try {
			JSONObject jo = new JSONObject(custom);
        	// fee is in fen, and integer division drops the remainder: "650" gives 6 and "99"
        	// gives 0, which the check below rejects. A non-numeric fee throws
        	// NumberFormatException and leaves payPrice at 0.
        	payPrice = Integer.parseInt(jo.optString("fee","0"))/100;// fee单位为分，换算为元
        	productName = jo.optString("feeDesc", null);
        	orderId = jo.optString("notifyId", "");
			// A malformed extInfo throws here after payPrice, productName and orderId are already
			// set, so the purchase still goes ahead; productName is null when feeDesc is absent.
			String extInfo = jo.optString("extInfo", "{}");
			JSONObject joExt = new JSONObject(extInfo);
			joExt.optString("notifyUrl", null);
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
        // Stops with only a log when the price is 0 (missing, unparsable or under 100 fen) or
        // notifyId is empty; Unity gets no ShowTip here.
        if (payPrice == 0 || "".equals(orderId)) {
            Log.e(TAG, "purchase error" + payPrice + " " + orderId);
            return;
        }

		// When not logged in, the recharge is started from inside the login callback; when logged
		// in, it starts directly. Both recharge listeners show a tip only on failure, and success
		// is only logged.
		boolean IsLogin = mOpeCenter.isLogin();
		if (!IsLogin){
            mOpeCenter.login(mActivity,new OperateCenter.OnLoginFinishedListener() {
                @Override
                public void onLoginFinished(boolean isSucceed, int statusCode, User user) {
                    if (isSucceed) {
                        Log.d(TAG, "third login success => " + user);
                        mOpeCenter.recharge(mActivity, payPrice, orderId, productName, new OperateCenter.OnRechargeFinishedListener() {
                            @Override
                            public void onRechargeFinished(boolean isSucceed, int statusCode,
                                    String message) {
                                if (isSucceed) { // 充值成功
                                    Log.e(TAG, "pay success => " + message);
                                } else {
                                    Log.e(TAG, "pay failed => " + message);
                                    UnityPlayer.UnitySendMessage("GetSkyConfig", "ShowTip", "支付失败！");
                                }
                            }
                        });
                    } else {
                        Log.d(TAG, "third login failed => " + statusCode);
                        UnityPlayer.UnitySendMessage("GetSkyConfig", "ShowTip", "未登录4399账号，支付失败！");
                    }
                }
            });
            Log.d(TAG, "isLogin: " + mOpeCenter.isLogin());
		} else {
            mOpeCenter.recharge(mActivity, payPrice, orderId, productName, new OperateCenter.OnRechargeFinishedListener() {
                @Override
                public void onRechargeFinished(boolean isSucceed, int statusCode,
                        String message) {
                    if (isSucceed) { // 充值成功
                        Log.e(TAG, "pay success => " + message);
                    } else {
                        Log.e(TAG, "pay failed => " + message);
                        UnityPlayer.UnitySendMessage("GetSkyConfig", "ShowTip", "支付失败！");
                    }
                }
            });
		}

	}

	/**
	 * 平台退出请求，用户确认退出后销毁SDK并结束进程
	 */
	protected void doSDKQuit() {
        // On a true answer, the listener destroys the SDK, finishes the activity and then kills
        // the process, in that order, so the SDK is torn down before the process ends. mOpeCenter
        // is null afterwards.
        mOpeCenter.shouldQuitGame(mActivity,
            new OperateCenter.OnQuitGameListener() {
                @Override public void onQuitGame(boolean shouldQuit) {
                    Log.v(TAG, "Quit game? " + shouldQuit);
                    if (shouldQuit) {
                        destroySDK();  // 退出游戏时，销毁SDK
                        finish();
                        Process.killProcess(Process.myPid());
                    }
                }
            }
        );
	}

    protected void onDestroy ()
    {
        // Stops Unity before the activity's own teardown runs.
        mUnityPlayer.quit();
        super.onDestroy();
    }

	// Pause Unity
    protected void onPause()
    {
        super.onPause();
		mUnityPlayer.pause();
    }

	// Resume Unity
    protected void onResume()
    {
        super.onResume();
		mUnityPlayer.resume();
    }

    // Notify Unity of the configuration change.
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    protected void onActivityResult (int requestCode, int resultCode , Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share library so the share flows it started can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

	// Notify Unity of the focus change.
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
    }


	public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity. All other key events take the normal
        // dispatch path, which reaches onKeyDown and onKeyUp and from there Unity as well.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

	public boolean onKeyUp(int keyCode, KeyEvent event){
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event){
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event){
		return mUnityPlayer.injectEvent(event);
	}
	
	public void OpenUrl (String strurl) {
		Intent intent =new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri url=Uri.parse(strurl);
		intent.setData(url);
		// The intent names the stock browser's package and class explicitly. On a device without
		// that activity, the link goes to the browser that the system picks.
		intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Clearing the component makes the intent implicit; if no app can handle the URI, this
			// second startActivity throws and is not caught.
			intent.setComponent(null);
			startActivity(intent);
		}
	}
	
	/***************************  官网SDK接入方法 *******************************/

    /**
     * 初始化SDK
     */
    private void initSDK() {
		// The configuration must be set before init. The listener passed to init also stays in
		// place for later account events: both logout and account switch send SwitchAccount with
		// an empty payload to Unity.
		mOpeCenter = OperateCenter.getInstance();

		// SDK初始化，详见OperateCenterConfig类
		OperateCenterConfig opeConfig = new OperateCenterConfig.Builder(this)
				.setDebugEnabled(false) // 是否显示log
				.setOrientation(0) // 横竖屏
				.setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE) // 显示浮标
				.setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT) // 浮标位置
				.setSupportExcess(false) // 是否支持生成不规则订单
				.setGameKey(GAME_KEY) // 设置游戏信息
				.build();
		mOpeCenter.setConfig(opeConfig);

		// SDK初始化回调
		mOpeCenter.init(mActivity, new OperateCenter.OnInitGloabListener() {
			@Override
			public void onInitFinished(boolean isLogin, User user) {
				// A Java assert is evaluated only when assertions are enabled, so in a normal run
				// this line checks nothing.
				assert isLogin == mOpeCenter.isLogin();
				Log.e(TAG, "4399 sdk init finish");
			}

			/**
			 * 用户退出账号回调
			 * 
			 * @param fromUserCenter
			 *            true表示从用户中心退出，false不是从用户中心退出
			 * @param code
			 *            退出账号的原因
			 */
			@Override
			public void onUserAccountLogout(boolean fromUserCenter, int code) {
				String info = fromUserCenter ? "从用户中心退出" : "不是从用户中心退出";
				Log.d(TAG, "onUserAccountLogout resultCode: " + code);
				Log.e(TAG, OperateCenter.getResultMsg(code) + "(" + info + ")");
				UnityPlayer.UnitySendMessage("GetSkyConfig", "SwitchAccount", "");
			}

			/**
			 * 切换账号完成回调
			 * 
			 * @param user
			 *            切换完成的账号
			 */
			@Override
			public void onSwitchUserAccountFinished(User user) {
				Log.d(TAG, "Switch Account: " + user.toString());
				Log.e(TAG, user.toString());
				UnityPlayer.UnitySendMessage("GetSkyConfig", "SwitchAccount", "");
			}

		});

    }

    /**
     * 销毁SDK
     */
    private void destroySDK() {
        // The null check turns a second call into a no-op. After this runs, every method that uses
        // mOpeCenter would throw.
        if (mOpeCenter != null) {
            mOpeCenter.destroy();
            mOpeCenter = null;
        }
    }
	
	/**
	 * Collects the version name and manifest meta-data, adds the device's IMSI and IMEI, and
	 * returns everything as a JSON object of string values. Any exception falls to the catch,
	 * which returns a fixed JSON with fewer keys. Such exceptions include a null metaData bundle,
	 * a missing package or a SecurityException from the telephony calls.
	 */
	public String getSkyConfig() throws PackageManager.NameNotFoundException {
		Log.i("skyconfig", "unity try get skyconfig");
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String szImsi = "";
		String szImei = "";
		String version_name = "";
		String skyAppId = "";
		String serverId = "";
		String channelId = "default";
		String payPlat = "default";
		String UMENG_CHANNEL = "default";
		String isShowExit = "true";
		String showQQ = "false";
		String canVisitor = "";
		// channelName and showQQ are never read from the manifest, so they always go out with
		// these values.
		String channelName = "第三方";
		String skyConfig = "";
		
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version_name = packageInfo.versionName; //获取version_name
			
			//获取androidMainfest里面的metadata
		    ApplicationInfo appInfo = pm.getApplicationInfo(mActivity
		            .getPackageName(), PackageManager.GET_META_DATA);
		    
		    // Integer and boolean entries are read with getInt and getBoolean and then turned into
		    // strings; an entry stored with another type reads as the Bundle default (0 or false).
		    if (appInfo.metaData.containsKey("skyAppId"))
		    	skyAppId = String.valueOf(appInfo.metaData.getInt("skyAppId"));
		    
		    if (appInfo.metaData.containsKey("serverId"))
		    	serverId = appInfo.metaData.getString("serverId");
		    
		    if (appInfo.metaData.containsKey("channelId"))
		    	channelId = String.valueOf(appInfo.metaData.getInt("channelId"));
		    
		    if (appInfo.metaData.containsKey("isShowExit"))
		    	isShowExit = String.valueOf(appInfo.metaData.getBoolean("isShowExit"));

		    if (appInfo.metaData.containsKey("payPlat"))
		    	payPlat = String.valueOf(appInfo.metaData.getInt("payPlat"));

		    if (appInfo.metaData.containsKey("UMENG_CHANNEL"))
		    	UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");

		    if (appInfo.metaData.containsKey("canVisitor"))
		    	canVisitor = String.valueOf(appInfo.metaData.getBoolean("canVisitor"));
		    
			JSONObject jsonRet = new JSONObject();
			jsonRet.put("skyAppId", skyAppId);
			jsonRet.put("serverId", serverId);
			jsonRet.put("version", version_name);
			jsonRet.put("showexit", isShowExit);
			jsonRet.put("channelId", channelId);
			jsonRet.put("payPlat", payPlat);
			szImsi = tm.getSubscriberId();
			jsonRet.put("imsi", szImsi);
			szImei = tm.getDeviceId();
			jsonRet.put("imei", szImei);
			jsonRet.put("umeng", UMENG_CHANNEL);
			jsonRet.put("channelName", channelName);
			jsonRet.put("canVisitor", canVisitor);
			jsonRet.put("showQQ",showQQ);
			skyConfig = jsonRet.toString();
		} catch (Exception e) {
			Log.e("skyconfig", "exception" + e.toString());
			skyConfig = "{\"skyAppId\":\"100009\", \"serverId\":\"android\","
					+ "\"version\":\"1.0.0\","
					+ "\"showexit\":\"false\"," + "\"channelId\":\"360\","
					+ "\"payPlat\":\"4399\",";
			skyConfig = skyConfig + "\"imsi\":\"460000000000000\",";

			skyConfig = skyConfig + "\"imei\":\"460000000000000\"}";
		}

		Log.i("skyconfig", skyConfig);
		return skyConfig;
	}
		
		
		
		/**
		 * Uses the static Instance instead of this, so it needs onCreate to have run. getDeviceId
		 * throws SecurityException without the phone-state permission.
		 */
		public String getIMEI()
    	{
    		TelephonyManager telephonyManager = (TelephonyManager) Instance.getSystemService(Context.TELEPHONY_SERVICE);
    		return telephonyManager.getDeviceId();
    	}

    	public String getIMSI(){
			TelephonyManager telephonyManager = (TelephonyManager)Instance.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getSubscriberId();
    	}
}
