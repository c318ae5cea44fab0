/*
 * Checks the screens around login: the user agreement link, the About version line, the timed shop
 * agreement button and leaving the app by pressing Back twice. The agreement test pauses the
 * choreographer and restores real animation speed, so the countdown only moves when countDown
 * advances the main looper. The Back test swaps in a SecurityManager that turns System.exit into
 * an exception, so the exit code can be read without ending the test JVM.
 */
package com.lorvonex.banlance.login;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.AboutActivity;
import com.lorvonex.banlance.activity.AgreementActivity;
import com.lorvonex.banlance.activity.WebViewActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.base.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login entry's agreement and Back, the About screen and the shop agreement. */
public class EntryTest extends LoginTestBase {

    @Test
    public void userAgreementOpensFromTheLoginEntry() throws Exception {
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        clickText(entry.getWindow().getDecorView(), "《用户服务协议》");
        WebViewActivity web = startedFrom(entry, WebViewActivity.class);
        // The URL is read from the WebView shadow, so it is the page the screen actually loaded.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.getHost() + "/pages/userServiceAgreement/index", url);
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected text uses the versionName the package manager reports, so it follows
        // whatever the build sets.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        savePng(about.getWindow().getDecorView(), "login-about");
        assertTrue(texts(about).toString(), texts(about).contains("当前版本号 " + version));
    }

    @Test
    public void shopAgreementCountsDownBeforeItCanBeAgreed() throws Exception {
        // A duration scale of 1 makes the countdown animator take real time, and with frames
        // paused it advances only as the looper is idled.
        android.animation.ValueAnimator.setDurationScale(1);
        ShadowChoreographer.setPaused(true);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView agree = agreement.findViewById(R.id.tv_to_identify);
        // After 1.5 s the label still shows the remaining 2S, and a tap leaves the button
        // disabled.
        countDown(15);
        assertEquals("同意店铺认证协议（2S）", agree.getText().toString());
        agree.performClick();
        assertFalse(agree.isEnabled());
        assertEquals(AppConstants.SHOP_AUTH_AGREEMENT_URL, shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // Another 1.6 s, 3.1 s in total, ends the countdown, drops the suffix and enables the
        // button.
        countDown(16);
        savePng(agreement.getWindow().getDecorView(), "login-shop-agreement");
        assertEquals("同意店铺认证协议", agree.getText().toString());
        assertTrue(agree.isEnabled());
    }

    @Test
    public void doubleBackLeavesTheApp() {
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The test clock starts near 0, which the screen would take for a press within the second.
        shadowOf(entry.getMainLooper()).idleFor(Duration.ofSeconds(5));
        entry.onBackPressed();
        shadowOf(entry.getMainLooper()).idle();
        assertEquals("再按一次退出程序", toast());
        assertFalse(entry.isFinishing());
        // An array, so the anonymous manager can record the status.
        final int[] exit = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission lets the finally block put the previous manager back.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            entry.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later tests run with the manager that was there before.
            System.setSecurityManager(previous);
        }
        // The second press inside the window exits with status 0, finishes the screen and sends
        // the home intent.
        assertEquals(0, exit[0]);
        assertTrue(entry.isFinishing());
        Intent home = shadowOf(entry).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** Lets the paused choreographer draw frames for that many tenths of a second. */
    private static void countDown(int tenths) {
        for (int i = 0; i < tenths; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
