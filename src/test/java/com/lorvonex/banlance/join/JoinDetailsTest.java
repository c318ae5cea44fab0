/*
 * Drives the plan-details screen against shared server state. Each test builds users, a shop and a
 * plan in state, logs one user in and opens the screen with the plan id as a string extra. It then
 * clicks through the screen and checks both the texts shown and the state fields the server
 * changed. PlanErrorsTest and SearchTest reuse the static helpers open, joined and click, so their
 * behaviour matters beyond this class.
 */
package com.lorvonex.banlance.join;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.complaint.ComplaintActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: a plan's details (JoinDetailsActivity), as a member and as the owner. */
public class JoinDetailsTest extends AppTestBase {

    /**
     * Runs the screen through its full setup and settles once before returning, so callers can
     * assert on its texts straight away.
     */
    static JoinDetailsActivity open(ServerState.Plan plan) {
        JoinDetailsActivity a = Robolectric.buildActivity(JoinDetailsActivity.class,
                new Intent().putExtra("id", "" + plan.id)).setup().get();
        settle();
        return a;
    }

    /** A member who took count shares of the plan, paid from the balance. */
    static ServerState.User joined(ServerState.Plan plan, String phone, int count) {
        // The new user's membership starts with a balance of 0. The shares added below come with
        // no balance change, so later balance checks start from 0.
        ServerState.User u = user(phone, "pw", "0");
        // The share record and the plan's remaining count change together under the lock on state.
        // Any other code that locks state sees both changes or neither.
        synchronized (state) {
            member(state.shopById(plan.shopId), u, 0);
            ServerState.Share s = new ServerState.Share();
            s.planId = plan.id;
            s.userId = u.id;
            s.count = count;
            // The amount is count times the plan's share price, for example 4 shares at 5 give 20.
            s.amount = count * plan.partPrice;
            s.time = System.currentTimeMillis();
            state.shares.add(s);
            // The count is subtracted as given, so callers must keep it within the shares the plan
            // still has.
            plan.remainCount -= count;
        }
        return u;
    }

    /**
     * Settles after the click so that work the click starts can finish before the caller asserts.
     */
    static void click(View v) {
        v.performClick();
        settle();
    }

    @Test
    public void memberTakesSharesAndSharesThePlan() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Shop shop = shop(owner, "好运彩票店");
        ServerState.Plan plan = plan(shop, 1, 5, 2, 0);
        ServerState.User me = user("13900000002", "pw", "0");
        ServerState.Membership balance = member(shop, me, 100);
        loginAs(me);
        JoinDetailsActivity a = open(plan);
        List<String> t = texts(a);
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("上单中", "分享", "双色球 第2026142期", "剩余 5/5 份", "方案内容仅参与者可见")));
        // Only the shape of the countdown and an hour of 10 or 11 are checked, since the minutes
        // and seconds depend on when the label is read.
        assertTrue(((TextView) a.findViewById(R.id.tv_time)).getText().toString().matches("倒计时：1[01]:\\d\\d:\\d\\d"));
        savePng(a.getWindow().getDecorView(), "join-details-member");

        clickText(a.getWindow().getDecorView(), "参与方案");
        Dialog d = ShadowDialog.getLatestDialog();
        // Six presses of plus leave the count at 5, which is all the plan's remaining shares, so
        // the picker stops at what is left.
        for (int i = 0; i < 6; i++) d.findViewById(R.id.tv_jia).performClick();
        assertEquals("5", ((TextView) d.findViewById(R.id.tv_count_buy)).getText().toString());
        // Two presses of minus bring it to 3. The label then shows 6.00, so one share costs 2 in
        // this plan.
        d.findViewById(R.id.tv_jian).performClick();
        d.findViewById(R.id.tv_jian).performClick();
        assertEquals("确认支出（￥6.00）", ((TextView) d.findViewById(R.id.tv_pay)).getText().toString());
        click(d.findViewById(R.id.tv_pay));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("支出金额 ¥ 6.00"));
        clickText(dialog(), "确定");
        settle();
        // The balance falls from 100 by 6 to 94, and the remaining shares fall from 5 by 3 to 2.
        assertEquals(94, balance.amount, 0);
        assertEquals(2, plan.remainCount);
        // After paying, the count is reloaded and the plan's numbers, hidden from non-participants
        // before, are now shown.
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("剩余 2/5 份", "01 02 03 04 05 06 + 07")));
        JoinSuccessActivity success = startedFrom(a, JoinSuccessActivity.class);
        assertEquals("join", success.getIntent().getStringExtra("type"));
        assertEquals("" + plan.id, success.getIntent().getStringExtra("joinid"));

        clickText(a.getWindow().getDecorView(), "分享");
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(java.util.Arrays.asList("好运彩票店", "双色球 2026142期 参与方案")));
    }

    @Test
    public void ownerPagesParticipantsPreviewsAndConfirmsThePurchase() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Shop shop = shop(owner, "好运彩票店");
        ServerState.Plan plan = plan(shop, 3, 12, 2, 0);
        plan.predictionImg = "/sunticket/android/p1.png";
        // Twelve members take one share each, which is more than one page of participants, so
        // paging can be tested.
        for (int i = 0; i < 12; i++) joined(plan, "139000000" + (10 + i), 1);
        plan.state = 1;
        loginAs(owner);
        JoinDetailsActivity a = open(plan);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("上单完毕", "参与成功，请确认是否出票", "共12份", "确认出票")));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_list);
        // The first page holds 10 participants, and the adapter reports 2 more items than
        // participant rows.
        assertEquals(10 + 2, rv.getAdapter().getItemCount());
        // The helper gets the paging path and the item counts before and after the next page, 10+2
        // and then 12+2.
        failedPageIsAskedAgain(rv, "/shop/joinList", 10 + 2, 12 + 2);
        // A pull to refresh drops the list back to the first page only.
        pullToRefresh((SwipeRefreshLayout) a.findViewById(R.id.refresh_layout));
        assertEquals(10 + 2, rv.getAdapter().getItemCount());
        savePng(a.getWindow().getDecorView(), "join-details-owner");

        // Scrolling back to the top lets the image grid lay out before its first child is clicked.
        rv.scrollToPosition(0);
        settle();
        GridView images = (GridView) a.findViewById(R.id.gv_shop_img);
        images.getChildAt(0).findViewById(R.id.rl_img).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(VpImgActivity.class.getName(), preview.getComponent().getClassName());
        // The preview URL is the server host, then /cos, then the plan's stored image path.
        assertEquals(server.getHost() + "/cos/sunticket/android/p1.png", ((ArrayList<?>) preview.getSerializableExtra("imgs")).get(0));

        clickText(a.getWindow().getDecorView(), "确认出票");
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确认出票"));
        clickText(dialog(), "出票");
        settle();
        // Confirming the purchase moves the plan from state 1 to state 2. It also opens the ticket
        // upload screen, where a plan created with lottery 3 shows as 大乐透.
        assertEquals(2, plan.state);
        UploadTicketActivity upload = startedFrom(a, UploadTicketActivity.class);
        assertTrue(texts(upload).toString(), texts(upload).containsAll(java.util.Arrays.asList("大乐透", "2026142期")));
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("待出票", "出票")));
    }

    @Test
    public void theHeaderCountdownStopsWithTheScreen() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Plan plan = plan(shop(owner, "好运彩票店"), 3, 20, 2, 0);
        for (int i = 0; i < 20; i++) joined(plan, "139000000" + (10 + i), 1);
        loginAs(owner);
        // The controller is kept so the test can pause, stop and destroy the screen itself later.
        org.robolectric.android.controller.ActivityController<JoinDetailsActivity> c = Robolectric.buildActivity(JoinDetailsActivity.class,
                new Intent().putExtra("id", "" + plan.id));
        RecyclerView rv = (RecyclerView) c.setup().get().findViewById(R.id.rv_list);
        settle();
        // Index of the last adapter item, used to scroll the header out of view.
        int last = rv.getAdapter().getItemCount() - 1;
        // Scrolled away and back, the header shows its one countdown; it stops with the screen.
        countdowns(rv, last);
        assertEquals(1, countdowns(rv, 0));
        c.pause().stop().destroy();
        // No value animator may still be running after destroy, and that is how the countdown's
        // stop is checked.
        assertEquals(0, android.animation.ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void memberComplainsAboutADrawnPlansShop() {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Shop shop = shop(owner, "好运彩票店");
        ServerState.Plan plan = plan(shop, 2, 4, 5, 0);
        // This member holds all 4 shares. The plan is then set to state 6, which the screen shows
        // as not won.
        ServerState.User me = joined(plan, "13900000002", 4);
        plan.state = 6;
        loginAs(me);
        JoinDetailsActivity a = open(plan);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("未中奖", "很遗憾，您没有中奖")));
        clickText(a.getWindow().getDecorView(), "投诉");
        Intent complaint = shadowOf(a).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        assertEquals("" + shop.id, complaint.getStringExtra("id"));
        // The complaint tap starts only the one activity checked above.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
