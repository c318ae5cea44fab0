/*
 * Tests MainActivity itself under Robolectric, reusing open, started and tab from MainTabsTest.
 * The first test follows the lobby web tab. A push extra selects it, and the web client either
 * loads links in place or hands them to WebViewNewActivity. Back walks the web history before
 * closing, and EventBus events or a new intent switch the tab. The second test serves a newer
 * version from ServerState. It follows the update dialog from the forced and optional forms
 * through a failed download to an install intent whose file matches the served bytes byte for
 * byte.
 */
package com.lorvonex.banlance.main;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.WebViewNewActivity;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.event.MessageTypeFiveEvent;
import com.lorvonex.banlance.event.MessageTypeThreeEvent;
import com.lorvonex.banlance.fragment.WebFregment;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.lorvonex.banlance.main.MainTabsTest.open;
import static com.lorvonex.banlance.main.MainTabsTest.started;
import static com.lorvonex.banlance.main.MainTabsTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity itself: the lobby tab, the tab chosen by a push or a message, and the version check. */
public class MainHostTest extends AppTestBase {

    @Test
    public void lobbyShowsItsPageOpensLinksAndBacksThroughItsHistory() throws Exception {
        loginAs(user("13900000001", "", "0"));
        // The push extra type "to_dt" is what makes MainActivity open on the lobby, page 1 of the
        // pager.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "to_dt");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, push);
        MainActivity a = c.setup().get();
        settle();
        NoScrollViewPager pager = a.findViewById(R.id.vp_main);
        assertEquals(1, pager.getCurrentItem());
        WebView web = tab(a, WebFregment.class).findViewById(R.id.webView);
        assertEquals(AppConstants.LOBBY_URL, shadowOf(web).getLastLoadedUrl());
        // The lobby's web view must never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(texts(tab(a, WebFregment.class)).contains("大厅"));
        savePng(a.getWindow().getDecorView(), "main-lobby");

        // The server redirects the lobby's address: the page it names still loads in the tab.
        String moved = AppConstants.LOBBY_URL + "/";
        // For the lobby address with a trailing slash, the client returns true and loads the page
        // in the same web view, so no activity is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, moved));
        assertEquals(moved, shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        shadowOf(web).getWebViewClient().onPageFinished(web, moved);

        // A different page on the server host is not loaded in place. It opens in
        // WebViewNewActivity, with the address in the url extra.
        String link = AppConstants.SERVER_HOST + "/pages/lobby/notice";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, started(a, WebViewNewActivity.class).getStringExtra("url"));

        // The page has moved on in place (the engine's history), so Back steps back in it first.
        shadowOf(web).pushEntryToHistory(AppConstants.LOBBY_URL);
        shadowOf(web).pushEntryToHistory(link);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(AppConstants.LOBBY_URL, web.getOriginalUrl());
        assertFalse(a.isFinishing());

        // MessageTypeThreeEvent selects page 0 and MessageTypeFiveEvent page 1.
        EventBus.getDefault().post(new MessageTypeThreeEvent());
        assertEquals(0, pager.getCurrentItem());
        EventBus.getDefault().post(new MessageTypeFiveEvent());
        assertEquals(1, pager.getCurrentItem());
        EventBus.getDefault().post(new MessageTypeThreeEvent());
        // Delivering the push intent again brings page 1 back after the event had moved the pager
        // to page 0.
        c.newIntent(push);
        assertEquals(1, pager.getCurrentItem());
        // With the web history back at its first entry, Back now finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndHandsTheDownloadToTheInstaller() throws Exception {
        // Each byte is i cast to byte, so the values cycle through 0 to 255 and any truncated or
        // shifted download fails the byte comparison at the end.
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        ServerState.Version v = state.version;
        v.code = 2;
        v.versionName = "1.1";
        v.content = "修复若干问题";
        // With isForce 1 the dialog offers only 立即更新. With 0, further down, 以后再说 shows as well.
        v.isForce = 1;
        // Nothing is served at this link until putFile below, so the first download attempt fails.
        v.linkUrl = server.getHost() + "/cos/app/banlance-1.1.apk";
        ServerState.User m = user("13900000001", "", "0");
        open(m);
        assertTrue(dialogTexts().containsAll(Arrays.asList("V 1.1", "修复若干问题", "立即更新")));
        assertFalse(dialogTexts().contains("以后再说"));

        v.isForce = 0;
        MainActivity a = open(m);
        assertTrue(dialogTexts().containsAll(Arrays.asList("V 1.1", "修复若干问题", "以后再说", "立即更新")));
        savePng(dialog(), "main-version");

        Application app = RuntimeEnvironment.getApplication();
        // Storage permission, a mounted state and a temp sdcard folder let the download write into
        // the public Downloads folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.nio.file.Path sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // An installer activity with a filter for the APK MIME type gives the install intent an
        // activity to resolve to.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apkFilter = new IntentFilter(Intent.ACTION_VIEW);
        apkFilter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apkFilter);

        // The file is not there yet: the download fails and the dialog offers the update again.
        clickText(dialog(), "立即更新");
        // The failed download is over once the button row is visible again. The progress row
        // ll_version_down is then hidden and the toast reports the failure.
        waitUntil(() -> dialog().findViewById(R.id.ll_btn).getVisibility() == android.view.View.VISIBLE);
        assertEquals("下载失败", toast());
        assertEquals(android.view.View.GONE, dialog().findViewById(R.id.ll_version_down).getVisibility());

        server.putFile("/app/banlance-1.1.apk", apk);
        clickText(dialog(), "立即更新");
        // The progress row shows as soon as the second download starts.
        assertEquals(android.view.View.VISIBLE, dialog().findViewById(R.id.ll_version_down).getVisibility());
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved as myApp.apk in the public Downloads folder, and its bytes must
        // equal the served ones.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myApp.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
