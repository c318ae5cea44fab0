/*
 * Makes server endpoints fail through server.outage and checks how the shop detail, records and
 * bill screens react. The first test breaks three list requests, then clears the outage and pulls
 * to refresh on each screen to see it recover. The second test has the server refuse a share for
 * lack of balance. It then fails the member-index request on the owner's member account screen and
 * checks which actions still respond.
 */
package com.lorvonex.banlance.shop;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.account.AccountActivity;
import com.lorvonex.banlance.activity.myaccountinfo.MyAccountActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the shop area's screens do when a request fails or the server refuses. */
public class ErrorPathsTest extends ShopTestBase {

    @Test
    public void failedListsToastAndRecoverOnRefresh() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        ServerState.Membership m = member(s, u, 10);
        share(plan(s, 1, 10, 2, 0), u, 1, 0);
        BillTest.bill(m, "店铺记收入", 10, System.currentTimeMillis());
        // Each path added to server.outage makes that request fail until the set is cleared, so
        // every screen opened below first shows the "网络异常" (network error) toast.
        server.outage.add("/shop/userSelectLatestJoin");
        server.outage.add("/memberUserController/showJoinRecord");
        server.outage.add("/memberUserController/showAmountBill");

        ShopDetailActivity shop = openShop(u, s);
        assertEquals("网络异常", toast());
        RecyclerView plans = shop.findViewById(R.id.rv_home);
        // With the latest-join request failing, the shop's list holds 2 items; after the refresh
        // below it holds 3.
        assertEquals(2, plans.getAdapter().getItemCount());
        loginAs(u);
        // Both screens get a copy of this intent, so the two activities never share one Intent
        // object.
        Intent extras = new Intent().putExtra("shopid", "" + s.id).putExtra("memberid", "" + u.id);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, new Intent(extras)).setup().get();
        settle();
        assertEquals("网络异常", toast());
        View all = RecordTest.tab(records, "");
        assertEquals(View.VISIBLE, all.findViewById(R.id.ll_no_nets).getVisibility());
        AccountActivity bills = Robolectric.buildActivity(AccountActivity.class, new Intent(extras)).setup().get();
        settle();
        assertEquals("网络异常", toast());

        server.outage.clear();
        pullToRefresh((SwipeRefreshLayout) shop.findViewById(R.id.refresh_layout));
        // Refreshing must ask the server again, not keep the failed result: each list now shows
        // the plan or the bill set up above, and the records tab hides its no-network view.
        assertEquals(3, plans.getAdapter().getItemCount());
        pullToRefresh((SwipeRefreshLayout) all.findViewById(R.id.refresh_layout));
        assertEquals(1, RecordTest.rows(records, ""));
        assertEquals(View.GONE, all.findViewById(R.id.ll_no_nets).getVisibility());
        pullToRefresh((SwipeRefreshLayout) bills.findViewById(R.id.refresh_layout));
        assertEquals(1, ((RecyclerView) bills.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void refusedShareAndAnAccountThatDidNotLoad() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        ServerState.User u = member();
        ServerState.Membership m = member(s, u, 1);
        ServerState.Plan p = plan(s, 1, 10, 2, 0);
        ShopDetailActivity shop = openShop(u, s);
        clickText(shop.findViewById(R.id.rv_home), "参与");
        inDialog(R.id.tv_pay).performClick();
        settle();
        // The member has a balance of 1, so the server refuses the share with "余额不足，请联系店主充值"
        // (balance too low). The plan's remainCount and the member's amount must stay as they
        // were.
        answerDialog("确定");
        assertEquals("余额不足，请联系店主充值", toast());
        assertEquals(10, p.remainCount);
        assertEquals(1.0, m.amount, 0.001);

        // From here on the owner's view of this member's account does not load.
        server.outage.add("/memberUserController/showUserIndex");
        loginAs(o);
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class,
                new Intent().putExtra("userid", "" + u.id).putExtra("shopid", "" + s.id)).setup().get();
        settle();
        assertEquals("网络异常", toast());
        // Comparing by identity shows that neither the income button nor the expense button opened
        // a dialog while the account is unloaded.
        Object shown = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.tv_prize_in).performClick();
        a.findViewById(R.id.tv_prize_out).performClick();
        assertTrue(shown == ShadowDialog.getLatestDialog());
        // Setting a note does not depend on the failed request and still opens its dialog.
        a.findViewById(R.id.ll_to_set_beizhu).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("设置备注"));
    }
}
