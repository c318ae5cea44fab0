/*
 * Drives the bill screen for one member across three months: twelve bills this month, one bill two
 * months back and none the month before that. It also adds one bill for another member of the same
 * shop, which must never appear. The test pages the current month, then uses the month picker
 * popup (found through latestPopup) to switch months, checking rows and the empty state each time.
 */
package com.lorvonex.banlance.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.account.AccountActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.view.pickerview.LoopView;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bill screen (AccountActivity), as a member opens "账单明细" on a shop's account tab. */
public class BillTest extends ShopTestBase {

    /** The view of the popup window shown last (the month picker). */
    static View latestPopup() throws Exception {
        // Robolectric does not expose popup windows directly, so the test reads the hidden window
        // list through reflection and takes the view added most recently. If no window is open,
        // all.get(-1) throws.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> all = (List<?>) views.get(global.getMethod("getInstance").invoke(null));
        return (View) all.get(all.size() - 1);
    }

    /**
     * Builds a bill for the membership's user and shop and adds it straight to the shared server
     * state, so the next bill request returns it. The amount's sign is kept as given: the -2 and
     * +50 bills show as "-2.00" and "+50.00".
     */
    static ServerState.Bill bill(ServerState.Membership m, String name, double amount, long time) {
        ServerState.Bill b = new ServerState.Bill();
        b.userId = m.userId;
        b.shopId = m.shopId;
        b.itemName = name;
        b.amount = amount;
        b.time = time;
        state.bills.add(b);
        return b;
    }

    @Test
    public void memberPagesThisMonthsBillsAndPicksAnotherMonth() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        ServerState.Membership m = member(s, u, 0);
        long now = System.currentTimeMillis();
        // Subtracting i from the time gives the eleven -2 bills distinct times a little older than
        // the +50 bill, so all twelve fall in this month with a fixed order.
        for (int i = 0; i < 11; i++) bill(m, "参与双色球第2026142期", -2, now - 1000 - i);
        bill(m, "店铺记收入", 50, now);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -2);
        bill(m, "中奖奖金", 30, before.getTimeInMillis());
        // This bill belongs to a second member of the same shop. The count of 12 checked below
        // proves it is filtered out.
        bill(member(s, user("13900000002", "", "0"), 0), "店铺记收入", 9, now);
        ShopDetailActivity shop = openShop(u, s);
        accountTab(shop).findViewById(R.id.ll_to_acount).performClick();
        AccountActivity a = startedFrom(shop, AccountActivity.class);
        settle();
        savePng(a.getWindow().getDecorView(), "bills");
        RecyclerView rv = a.findViewById(R.id.rv_list);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("店铺记收入", "+50.00", "参与双色球第2026142期", "-2.00")));
        assertEquals(10, rv.getAdapter().getItemCount());
        // The first page holds 10 of the member's 12 bills this month (eleven at -2 and one at
        // +50); the helper goes on with the next page of the same endpoint.
        failedPageIsAskedAgain(rv, "/memberUserController/showAmountBill", 10, 12);

        a.findViewById(R.id.ll_choose_time).performClick();
        // The year wheel's index is the year minus 1950. The month wheel takes Calendar.MONTH,
        // which counts from zero, as its index.
        View picker = latestPopup();
        ((LoopView) picker.findViewById(R.id.loop_birth_year)).setCurrentItem(before.get(Calendar.YEAR) - 1950);
        ((LoopView) picker.findViewById(R.id.loop_birth_month)).setCurrentItem(before.get(Calendar.MONTH));
        picker.findViewById(R.id.tv_birth_ok).performClick();
        settle();
        // Calendar.MONTH counts from zero, so 1 is added for the label; a MONTH of 2 gives "-03".
        String month = String.format("%d-%02d", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList(month, "中奖奖金", "+30.00")));
        assertEquals(1, rv.getAdapter().getItemCount());

        // One month further back there are no bills, so the list is replaced by the empty view and
        // the message "本月暂无账单" (no bills this month).
        before.add(Calendar.MONTH, -1);
        a.findViewById(R.id.ll_choose_time).performClick();
        ((LoopView) latestPopup().findViewById(R.id.loop_birth_year)).setCurrentItem(before.get(Calendar.YEAR) - 1950);
        ((LoopView) latestPopup().findViewById(R.id.loop_birth_month)).setCurrentItem(before.get(Calendar.MONTH));
        latestPopup().findViewById(R.id.tv_birth_ok).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_data).getVisibility());
        assertTrue(texts(a).toString(), texts(a).contains("本月暂无账单"));
    }
}
