/*
 * Opens the shop detail screen under Robolectric against the in-memory server state. It checks
 * what a member, a non-member and a user opening a disabled shop see and can do. Each test first
 * builds shops, members and plans in ServerState through the base helpers. It then opens the
 * screen, drives taps and dialogs, and ends by reading both the views and the changed server
 * records.
 */
package com.lorvonex.banlance.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab of the shop detail screen, as a member opens it from the shops tab or search. */
public class ShopDetailTest extends ShopTestBase {

    @Test
    public void memberSeesTheShopPagesItsPlansAndTakesShares() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        ServerState.Membership m = member(s, u, 20);
        // Each of the eleven filler plans has its creation time moved back by a different number
        // of whole seconds, 1 to 11, so all of them are older than the plan made on the next line.
        for (int i = 0; i < 11; i++) plan(s, 1, 10, 2, 0).createTime -= (i + 1) * 1000;
        ServerState.Plan p = plan(s, 3, 5, 2, 0);
        ShopDetailActivity a = openShop(u, s);
        List<String> t = texts(a);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("福星彩票", "编号：" + s.shopNum, "本店会员：1人",
                "13800000001", "大乐透 第2026142期", "剩余 5/5 份", "退出店铺")));
        savePng(a.getWindow().getDecorView(), "shop-detail");
        RecyclerView rv = a.findViewById(R.id.rv_home);
        assertEquals(12, rv.getAdapter().getItemCount());
        failedPageIsAskedAgain(rv, "/shop/userSelectLatestJoin", 12, 14);

        // Scrolling back to the top and laying the list out at 480 by 800 gives it row child views
        // again, which the click below needs.
        rv.scrollToPosition(0);
        rv.layout(0, 0, 480, 800);
        clickText(rv.getChildAt(1), "参与");
        // The taps are add, add, subtract, add, add, a net of three; since 4 shares end up bought,
        // the dialog's count starts at 1.
        for (int id : new int[]{R.id.tv_jia, R.id.tv_jia, R.id.tv_jian, R.id.tv_jia, R.id.tv_jia}) inDialog(id).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确认支出（￥8.00）"));
        inDialog(R.id.tv_pay).performClick();
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("支出金额 ¥ 8.00"));
        answerDialog("确定");
        assertEquals("参与成功", toast());
        startedFrom(a, JoinSuccessActivity.class);
        // The plan showed 5 of 5 left, so buying 4 at ¥2 each leaves 1; the balance of 20 drops by
        // 8 to 12, and the newest bill records -8.
        assertEquals(1, p.remainCount);
        assertEquals(12.0, m.amount, 0.001);
        assertEquals(-8.0, state.bills.get(0).amount, 0.001);
    }

    @Test
    public void planCountdownsRunOncePerRowUntilTheScreenCloses() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        member(s, u, 0);
        for (int i = 0; i < 10; i++) plan(s, 1 + i % 5, 10, 2, 0);
        loginAs(u);
        // The controller is kept, unlike in openShop, so the test can pause, stop and destroy this
        // screen itself.
        org.robolectric.android.controller.ActivityController<ShopDetailActivity> c = org.robolectric.Robolectric.buildActivity(
                ShopDetailActivity.class, new Intent().putExtra("id", "" + s.id));
        RecyclerView rv = c.setup().get().findViewById(R.id.rv_home);
        settle();
        countdownsStayAsMany(rv);
        // Once the screen is destroyed no ValueAnimator may still run, so every row's countdown
        // has to end with the screen.
        c.pause().stop().destroy();
        assertEquals(0, android.animation.ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void licenceImagesSwipeAndTheShopIsCalled() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        // There are two comma-separated licence paths; the image screen must get them in this
        // order, each as the host plus "/cos" plus the path.
        s.license = "/lic/a.png,/lic/b.png";
        ServerState.User u = member();
        member(s, u, 0);
        ShopDetailActivity a = openShop(u, s);
        clickText(a.findViewById(R.id.rv_home), "营业执照");
        VpImgActivity images = startedFrom(a, VpImgActivity.class);
        assertEquals(Arrays.asList(server.getHost() + "/cos/lic/a.png", server.getHost() + "/cos/lic/b.png"),
                images.getIntent().getStringArrayListExtra("imgs"));
        assertTrue(texts(images).toString(), texts(images).contains("1/2"));
        ((ViewPager) images.findViewById(R.id.vp)).setCurrentItem(1);
        assertTrue(texts(images).toString(), texts(images).contains("2/2"));
        savePng(images.getWindow().getDecorView(), "shop-licence");

        // Tapping the shop's phone shows a call dialog, and confirming it goes through the phone
        // permission before the dial.
        clickText(a.findViewById(R.id.rv_home), "13800000001");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("拨打电话", "13800000001")));
        answerDialog("拨打");
        grantCallAndExpectDial(a, "13800000001");
    }

    @Test
    public void aNonMemberIsAskedToJoinFirstAndADisabledShopCloses() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        plan(s, 1, 10, 2, 0);
        ServerState.User u = member();
        ShopDetailActivity a = openShop(u, s);
        RecyclerView rv = a.findViewById(R.id.rv_home);
        // Without membership a plan row only toasts and starts nothing, and its join button shows
        // a dialog instead.
        clickText(rv, "双色球 第2026142期");
        assertEquals("请先加入店铺，才能够查看详情哦", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        clickText(rv, "参与");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("请先加入店铺，才能够查看"));

        // The disabled shop has another owner; opening it shows the ban dialog at once, and
        // confirming that dialog finishes the screen.
        ServerState.Shop banned = shop(user("13800000002", "", "1"), "违规彩票");
        banned.disabled = true;
        ShopDetailActivity b = openShop(u, banned);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("该店铺因违规被禁用"));
        answerDialog("确定");
        assertTrue(b.isFinishing());
    }
}
