/*
 * Checks the app's start. The application object must be the app's BaseApplication, and the first
 * activity that the launcher intent resolves to in this package must be LoginMainActivity. That
 * activity, built with the same intent and settled, must show both login entries. Its texts are
 * printed and its window is saved as a picture.
 */
package com.lorvonex.banlance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the replacement server up, the launcher activity run, its texts printed and its screen saved. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginEntry() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first resolved activity is compared, so a second launcher entry in the package
        // would not fail this check.
        assertEquals(LoginMainActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(LoginMainActivity.class, main).setup().get();
        settle();
        List<String> texts = texts(activity);
        System.out.println("screen texts: " + texts);
        savePng(activity.getWindow().getDecorView(), "launch");
        assertTrue(texts.toString(), texts.contains("微信登录"));
        assertTrue(texts.toString(), texts.contains("手机号登录"));
    }
}
