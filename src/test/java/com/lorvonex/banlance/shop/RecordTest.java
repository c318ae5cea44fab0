/*
 * Tests the records screen. tab picks a status tab's list by the "type" argument of its
 * RecordFregment, and rows counts that list's items. The first test gives a member fourteen shares
 * spread over the status tabs and pages them. It then filters through the title menu, refreshes,
 * and buys more of a plan from a record row. The second test checks that row countdowns end when
 * the screen is destroyed. The third opens the screen as an owner and checks where each row action
 * leads.
 */
package com.lorvonex.banlance.shop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketResultActivity;
import com.lorvonex.banlance.fragment.record.RecordFregment;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records screen (RecordActivity): a member's from the shop's account tab, an owner's from the me tab. */
public class RecordTest extends ShopTestBase {

    /** The list of the status tab ("" all, "1" running, "2" won, "3" not won, "4" not issued). */
    static View tab(RecordActivity a, String type) {
        // Each status tab is a RecordFregment whose "type" argument names the status; the first
        // match is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordFregment && type.equals(f.getArguments().getString("type"))) return f.getView();
        }
        throw new AssertionError("no tab " + type);
    }

    static int rows(RecordActivity a, String type) {
        return ((RecyclerView) tab(a, type).findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    @Test
    public void memberBrowsesFiltersPagesAndJoinsFromRecords() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        ServerState.Membership m = member(s, u, 10);
        // Eleven running plans; lowering each share's time by i gives them distinct times, so
        // paging has a fixed order.
        for (int i = 0; i < 11; i++) share(plan(s, 1, 10, 2, 0), u, 1, 0).time -= i;
        ServerState.Plan won = plan(s, 2, 10, 2, 5);
        share(won, u, 1, 30);
        share(plan(s, 3, 10, 2, 6), u, 1, 0);
        share(plan(s, 1, 10, 2, 7), u, 1, 0);
        com.lorvonex.banlance.activity.ShopDetailActivity shop = openShop(u, s);
        accountTab(shop).findViewById(R.id.ll_to_record).performClick();
        RecordActivity a = startedFrom(shop, RecordActivity.class);
        settle();
        savePng(a.getWindow().getDecorView(), "records");
        // The first page shows 10 of the 14 shares; scrolling to the last row loads the other 4.
        assertEquals(10, rows(a, ""));
        scrollToLast((RecyclerView) tab(a, "").findViewById(R.id.rv));
        assertEquals(14, rows(a, ""));
        // The "running" tab shows 10 of its 11 shares on its first page; the plans whose last
        // argument is 5, 6 or 7 each fill one of tabs "2", "3" and "4".
        assertEquals(10, rows(a, "1"));
        assertEquals(1, rows(a, "2"));
        assertEquals(1, rows(a, "3"));
        assertEquals(1, rows(a, "4"));
        // Selecting the won tab by its header text; the won share's prize of 30 is shown as
        // "奖金¥30.00".
        clickText(a.findViewById(R.id.ll_header), "已中奖");
        assertTrue(texts(tab(a, "2")).toString(), texts(tab(a, "2")).containsAll(Arrays.asList("福彩3D 第2026142期", "奖金¥30.00")));
        clickText(tab(a, "2"), "福彩3D 第2026142期");
        assertEquals("" + won.id, shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        a.findViewById(R.id.tv_title).performClick();
        // The filter menu is held in the private popWindow field, so the test reaches it through
        // reflection.
        java.lang.reflect.Field menu = RecordActivity.class.getDeclaredField("popWindow");
        menu.setAccessible(true);
        ((android.widget.PopupWindow) menu.get(a)).getContentView().findViewById(R.id.tv_3).performClick();
        settle();
        // After picking tv_3, only the won plan (second argument 2) is left in the all tab, and
        // the running tab is empty and shows its no-data view.
        assertEquals(1, rows(a, ""));
        assertEquals(0, rows(a, "1"));
        assertEquals(View.VISIBLE, tab(a, "1").findViewById(R.id.ll_no_data).getVisibility());

        // This plan has the same second argument as the kept filter, so refreshing the running tab
        // shows it and nothing else.
        ServerState.Plan fresh = plan(s, 2, 10, 2, 0);
        share(fresh, u, 1, 0);
        pullToRefresh((SwipeRefreshLayout) tab(a, "1").findViewById(R.id.refresh_layout));
        assertEquals(1, rows(a, "1"));
        clickText(tab(a, "1"), "参与");
        inDialog(R.id.tv_jia).performClick();
        inDialog(R.id.tv_pay).performClick();
        settle();
        answerDialog("确定");
        assertEquals("参与成功", toast());
        startedFrom(a, JoinSuccessActivity.class);
        // After one tap on the plus button and payment, the plan's remainCount is 7 and the
        // member's balance has dropped from 10 to 6.
        assertEquals(7, fresh.remainCount);
        assertEquals(6.0, m.amount, 0.001);
    }

    @Test
    public void recordCountdownsRunOncePerRowUntilTheScreenCloses() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        member(s, u, 10);
        for (int i = 0; i < 10; i++) share(plan(s, 1 + i % 5, 10, 2, 0), u, 1, 0);
        loginAs(u);
        org.robolectric.android.controller.ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class,
                new Intent().putExtra("shopid", "" + s.id).putExtra("memberid", "" + u.id));
        RecordActivity a = c.setup().get();
        settle();
        RecyclerView rv = tab(a, "").findViewById(R.id.rv);
        countdownsStayAsMany(rv);
        // Destroying the screen must end every countdown animation; a leftover ValueAnimator would
        // keep running after the screen closes.
        c.pause().stop().destroy();
        assertEquals(0, android.animation.ValueAnimator.getCurrentAnimationsCount());
    }

    /**
     * The taller screen lets all four owner rows be laid out together, so clickText can find each
     * one's button.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void ownerSharesConfirmsIssuesAndEntersResults() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        ServerState.Plan confirm = plan(s, 1, 10, 2, 1);
        ServerState.Plan issue = plan(s, 2, 10, 2, 2);
        ServerState.Plan result = plan(s, 3, 10, 2, 4);
        plan(s, 4, 10, 2, 0);
        loginAs(o);
        // As the me tab's "我的记录" opens it for an owner.
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class, new Intent().putExtra("shopid", "" + o.id)
                .putExtra("memberid", "" + o.id).putExtra("isUseShopUrl", true)).setup().get();
        settle();
        View all = tab(a, "");
        // The four plans differ only in their last argument, and each row offers a different
        // action: 分享 (share), 确认结果 (confirm result), 出票 (issue ticket) or 确认 (confirm).
        assertEquals(4, rows(a, ""));
        clickText(all, "分享");
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("福星彩票"));

        // Confirming a result starts UploadTicketResultActivity with the plan's id and a count of
        // 10.
        clickText(all, "确认结果");
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadTicketResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("" + result.id, started.getStringExtra("id"));
        assertEquals(10, started.getIntExtra("count", 0));
        clickText(all, "出票");
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadTicketActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("" + issue.id, started.getStringExtra("id"));

        // 确认 asks "确认出票" (confirm issuing) first; answering 出票 changes the plan's state to 2 and
        // goes on to UploadTicketActivity for that plan.
        clickText(all, "确认");
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确认出票"));
        answerDialog("出票");
        assertEquals(2, confirm.state);
        assertEquals("" + confirm.id, startedFrom(a, UploadTicketActivity.class).getIntent().getStringExtra("id"));
    }
}
