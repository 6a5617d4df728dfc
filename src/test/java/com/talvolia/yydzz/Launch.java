package com.talvolia.yydzz;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

/**
 * The start: Robolectric launches the app from its manifest, then this plays the game's Unity
 * scripts and calls a method of the activity by name.
 * mvn test -Dtest=Launch [-Daccount=UID:NAME] [-Dcall=NAME [-Darg=TEXT]]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        String account = System.getProperty("account");
        if (account != null) {
            // The limit of 2 keeps later colons in the name: "7:a:b" gives uid "7" and name "a:b";
            // text with no colon gives one element, and the next line then throws.
            String[] idAndName = account.split(":", 2);
            OperateCenter.getInstance().setPlayerAccount(new User(idAndName[0], idAndName[1]));
        }
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        String call = System.getProperty("call");
        if (call == null) {
            return;
        }
        String arg = System.getProperty("arg");
        // getDeclaredMethod finds methods of any access declared on UnityPlayerActivity itself,
        // but no inherited ones; whether arg is set picks the no-argument or the single-String
        // form.
        Method method = arg == null
                ? UnityPlayerActivity.class.getDeclaredMethod(call)
                : UnityPlayerActivity.class.getDeclaredMethod(call, String.class);
        method.setAccessible(true);
        Object result = arg == null
                ? method.invoke(UnityPlayerActivity.instance())
                : method.invoke(UnityPlayerActivity.instance(), arg);
        System.out.println(call + " returned: " + result);
        // getNextStartedActivity gives null when the call started no activity.
        System.out.println("started activity: " + shadowOf(activity).getNextStartedActivity());
    }
}
