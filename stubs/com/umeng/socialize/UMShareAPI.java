// Stand-in for Umeng's social share SDK, which cannot be had here: the share API of a context.
// It starts no share, so a result that comes back finds none in flight and is logged.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public class UMShareAPI {
    private static final Map<Context, UMShareAPI> APIS = new WeakHashMap<>();

    public static synchronized UMShareAPI get(Context context) {
        return APIS.computeIfAbsent(context, c -> new UMShareAPI());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("UMShareAPI", "no share in flight for result " + requestCode + " " + resultCode + " " + data);
    }
}
