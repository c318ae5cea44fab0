package com.lorvonex.banlance;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvonex.banlance.server.ReplacementServer;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement server; helpers to drive and read the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * One server per test class, started once. Its state is shared and cleared before each test.
     */
    protected static ReplacementServer server;
    protected static ServerState state;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        state = server.state;
    }

    /** Animations off, as in the device's developer options: the plans' countdowns never end otherwise. */
    @Before
    public void animationsOff() {
        android.animation.ValueAnimator.setDurationScale(0);
    }

    @After
    public void animationsOn() {
        android.animation.ValueAnimator.setDurationScale(1);
    }

    @Before
    public void clearState() throws Exception {
        // Server threads change state under this lock too.
        synchronized (state) {
            state.clear();
        }
        // No path carries a failure over from an earlier test.
        server.outage.clear();
        // A fresh default EventBus, so activities left alive by earlier tests get no events.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // BaseApplication keeps the first test's application for the whole JVM (its context, and so
        // its SharedPreferences, would carry one test's login into the next): point it at this one.
        java.lang.reflect.Field app = com.lorvonex.banlance.base.BaseApplication.class.getDeclaredField("instance");
        app.setAccessible(true);
        app.set(null, org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** A user on the server; its token is what the app sends once logged in. */
    protected static ServerState.User user(String phone, String password, String isShopOwner) {
        // The lock keeps server threads from reading the list mid-change.
        synchronized (state) {
            ServerState.User u = new ServerState.User();
            u.id = state.nextId();
            u.phone = phone;
            u.password = password;
            u.isShopOwner = isShopOwner;
            // Named from the last four digits, so the phone needs at least four characters, or
            // substring throws.
            u.nickName = "用户" + phone.substring(phone.length() - 4);
            u.token = "token-" + u.id;
            state.users.add(u);
            return u;
        }
    }

    /** A verified, open shop owned by the user. */
    protected static ServerState.Shop shop(ServerState.User owner, String name) {
        synchronized (state) {
            ServerState.Shop s = new ServerState.Shop();
            // The shop takes its owner's id, so each user has at most one. shopNum is 100000 + id;
            // for example, id 3 gives "100003".
            s.id = owner.id;
            s.ownerId = owner.id;
            s.name = name;
            s.shopNum = "" + (100000 + s.id);
            s.intro = name + "的简介";
            s.tel = owner.phone;
            state.shops.add(s);
            return s;
        }
    }

    /** The shop owner most tests start from. */
    protected static ServerState.User owner() {
        // Each call adds another user with this same phone.
        ServerState.User o = user("13800000001", "pw123456", "1");
        o.nickName = "福星店主";
        return o;
    }

    /** The user as a member of the shop, with that balance. */
    protected static ServerState.Membership member(ServerState.Shop shop, ServerState.User u, double amount) {
        synchronized (state) {
            ServerState.Membership m = new ServerState.Membership();
            m.userId = u.id;
            m.shopId = shop.id;
            m.amount = amount;
            m.joinTime = System.currentTimeMillis();
            state.memberships.add(m);
            return m;
        }
    }

    /** A plan of the shop in that state, selling partCount shares at partPrice, drawn in a day. */
    protected static ServerState.Plan plan(ServerState.Shop shop, int lotteryId, int partCount, double partPrice, int planState) {
        synchronized (state) {
            ServerState.Plan p = new ServerState.Plan();
            p.id = state.nextId();
            p.shopId = shop.id;
            p.lotteryId = lotteryId;
            // lotteryId must be 1 to 5. 0 gives an empty name and anything else throws
            // ArrayIndexOutOfBoundsException.
            p.lotteryName = new String[]{"", "双色球", "福彩3D", "大乐透", "排列三", "排列五"}[lotteryId];
            p.lotteryDate = "2026142";
            p.partCount = partCount;
            p.remainCount = partCount;
            p.partPrice = partPrice;
            // For example, 10 shares at 2.0 give 20.0.
            p.totalPrice = partCount * partPrice;
            p.state = planState;
            p.prediction = "01 02 03 04 05 06 + 07";
            p.createTime = System.currentTimeMillis();
            // Selling stops 12 hours after creation, and the draw is 24 hours after it.
            p.stopSellTime = p.createTime + 12 * 3600 * 1000L;
            p.lotteryTime = p.createTime + 24 * 3600 * 1000L;
            state.plans.add(p);
            return p;
        }
    }

    /** Logs the user in on the device, as a login screen stores it. */
    protected static void loginAs(ServerState.User u) {
        // The id is stored as a string.
        UserUtils.setInfo("" + u.id, u.phone, u.token, u.isShopOwner);
    }

    /** Runs the main looper until the HTTP calls have finished and their callbacks have run. */
    protected static void settle() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // A callback run by idle can start another call, so three empty passes in a row are needed
        // before the calls count as finished. The wait is capped at 10 seconds.
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = d.runningCallsCount() + d.queuedCallsCount() == 0 ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) fail("HTTP calls did not finish");
            // Gives the server and OkHttp threads time to progress between passes.
            sleep(10);
        }
        synchronized (state) {
            // The server changes its state under this lock: taking it makes those changes visible here.
        }
    }

    /** Runs the main looper until the condition holds (for work on other threads, such as uploads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check follows idle, so main-thread callbacks posted by other threads have run
            // first.
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    protected static String toast() {
        // The latest toast of the test, which may come from an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of an activity's window. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    /** The window of the dialog shown last. */
    protected static View dialog() {
        // Expects that a dialog has been shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The visible texts of the dialog shown last, if one is showing. */
    protected static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new ArrayList<String>() : texts(d.getWindow().getDecorView());
    }

    private static void collectTexts(View v, List<String> out) {
        // A hidden view's children are skipped along with it.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The visible view under root whose text is exactly the given one. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // Depth first: the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the visible view with that text, or the nearest clickable parent of it. */
    protected static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) fail("no view with text " + text + " in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that `from` started last, checked to be of that class, created and resumed. */
    protected static <T extends Activity> T startedFrom(Activity from, Class<T> cls) {
        // Reading the intent consumes it, so the next call sees the one started after it.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) fail("nothing started from " + from);
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        T activity = org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Answers the picker the activity started last (utils.ImageGridPageActivity) as the gallery would:
     * result 1004 with "extra_result_items", ImageItems whose paths are small real PNG files.
     */
    protected static void pickImages(Activity activity, int count) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) fail("no picker started from " + activity);
        ArrayList<com.lzy.imagepicker.bean.ImageItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // A different colour per index keeps the files distinct.
            bitmap.eraseColor(0xFF3366CC + i * 0x2000);
            File file = File.createTempFile("picked", ".png", activity.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            com.lzy.imagepicker.bean.ImageItem item = new com.lzy.imagepicker.bean.ImageItem();
            item.path = file.getAbsolutePath();
            items.add(item);
        }
        shadowOf(activity).receiveResult(started.intent, 1004, new android.content.Intent().putExtra("extra_result_items", items));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the COS stand-in's uploads ("cos-upload" threads) are done and their callbacks have run. */
    protected static void waitForUploads() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uploads count as done once no live thread carries that name.
                for (Thread t : Thread.getAllStackTraces().keySet()) if ("cos-upload".equals(t.getName()) && t.isAlive()) return false;
                return true;
            }
        });
        // Lets the HTTP calls and callbacks that follow the uploads finish.
        settle();
    }

    /** Lays the list out with its last row in view, as a scroll to the end does, and lets the next page load. */
    protected static void scrollToLast(android.support.v7.widget.RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // RecyclerView binds rows only when it is laid out, so it is given a fixed 480 x 800 size.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        settle();
    }

    /**
     * Lays the list out with that row in view, as a scroll does (no frame is drawn meanwhile), and
     * counts the animators running: the plans' countdowns.
     */
    protected static int countdowns(android.support.v7.widget.RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Counts every running animator in the process, not only this list's.
        return android.animation.ValueAnimator.getCurrentAnimationsCount();
    }

    /** Scrolling down and up binds the rows again and again: the countdowns running stay as many. */
    protected static void countdownsStayAsMany(android.support.v7.widget.RecyclerView rv) {
        int last = rv.getAdapter().getItemCount() - 1;
        // The first passes bind every row at least once. The count after that is compared with a
        // later pass, so rebinding must not add animators.
        countdowns(rv, last);
        countdowns(rv, 0);
        int running = countdowns(rv, last);
        countdowns(rv, 0);
        org.junit.Assert.assertEquals(running, countdowns(rv, last));
    }

    /** The next page fails on the network (a toast, the rows stay as they are), then the next scroll loads it. */
    protected static void failedPageIsAskedAgain(android.support.v7.widget.RecyclerView rv, String path, int rows, int rowsAfter) {
        // Calls to that path fail until the outage is cleared.
        server.outage.add(path);
        scrollToLast(rv);
        org.junit.Assert.assertEquals("网络异常", toast());
        org.junit.Assert.assertEquals(rows, rv.getAdapter().getItemCount());
        server.outage.clear();
        scrollToLast(rv);
        org.junit.Assert.assertEquals(rowsAfter, rv.getAdapter().getItemCount());
    }

    /** Grants the phone permission that the activity asked for last: it then dials the number. */
    protected static void grantCallAndExpectDial(Activity activity, String number) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        org.junit.Assert.assertEquals(android.Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // Calls the result handler as the system would after the permission dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        android.content.Intent call = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        org.junit.Assert.assertEquals("tel:" + number, call.getDataString());
    }

    /** The end of a pull-to-refresh gesture on the SwipeRefreshLayout: its listener runs. */
    protected static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        // The listener is private. setRefreshing alone does not call it.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        settle();
    }

    /** Saves the view as a PNG under target/screens. */
    protected static void savePng(View root, String name) throws Exception {
        // At least 1 x 1 px, because createBitmap throws on a zero size, as for a view not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
