/*
 * Registers the WeChat app id and secret with the share library once, when the application starts
 * and before any activity is created.
 */
package com.talvolia.yydzz;

import android.app.Application;

import com.umeng.socialize.PlatformConfig;

public class gameApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }
}
