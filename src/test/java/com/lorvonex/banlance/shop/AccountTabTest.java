/*
 * Checks what a member sees on a shop's account tab: a member with a balance of 25.5 holds shares
 * on two plans, one with a prize set, and the test opens the shop as that member. It checks the
 * figures and the leave-shop label shown on the tab. It then clicks each of the tab's three rows
 * and checks which screen each one starts and with what extras.
 */
package com.lorvonex.banlance.shop;

import android.content.Intent;
import android.view.View;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.account.AccountActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab of the shop detail screen: my balance and counts there, and its rows. */
public class AccountTabTest extends ShopTestBase {

    @Test
    public void memberSeesTheAccountAndOpensBillsAndRecords() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        member(s, u, 25.5);
        ServerState.Plan won = plan(s, 1, 10, 2, 5);
        won.winPrice = 100;
        share(won, u, 2, 20);
        share(plan(s, 2, 10, 2, 0), u, 3, 0);
        ShopDetailActivity a = openShop(u, s);
        View tab = accountTab(a);
        // The balance of 25.5 is expected with two decimals as "25.50", and the label "退出店铺"
        // (leave shop) appears because the user is already a member.
        assertTrue(texts(tab).toString(), texts(tab).containsAll(Arrays.asList("25.50", "5", "2", "20.00", "退出店铺")));

        // The bills row starts AccountActivity and both record rows start RecordActivity; each
        // intent carries the shop and member ids as strings.
        for (int row : new int[]{R.id.ll_to_acount, R.id.ll_to_record, R.id.ll_to_records}) {
            tab.findViewById(row).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // only the intent its own click started.
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(row == R.id.ll_to_acount ? AccountActivity.class.getName() : RecordActivity.class.getName(),
                    started.getComponent().getClassName());
            assertEquals("" + s.id, started.getStringExtra("shopid"));
            assertEquals("" + u.id, started.getStringExtra("memberid"));
        }
    }
}
