/*
 * Drives the owner's screen for one member's account, reached by tapping the member's nickname on
 * MainActivity's members tab. It records income and expense through the amount dialog, filled by
 * enter, checking the rejected amounts and the balance kept in ServerState after each step. It
 * then sets a note and checks which screens the account's three rows open.
 */
package com.lorvonex.banlance.shop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.account.AccountActivity;
import com.lorvonex.banlance.activity.myaccountinfo.MyAccountActivity;
import com.lorvonex.banlance.fragment.memberfragment.MemberFregment;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's account as the shop owner sees it (MyAccountActivity), opened from the members tab. */
public class MemberAccountTest extends ShopTestBase {

    /**
     * Fills the open amount dialog and confirms it; settle lets the request and its toast finish
     * before the caller asserts.
     */
    static void enter(String amount) {
        ((EditText) inDialog(R.id.et_prize)).setText(amount);
        inDialog(R.id.confirm).performClick();
        settle();
    }

    @Test
    public void ownerRecordsIncomeAndExpenseSetsANoteAndOpensTheMembersRows() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        ServerState.User u = member();
        u.nickName = "张三";
        ServerState.Membership m = member(s, u, 30);
        ServerState.Plan won = plan(s, 1, 10, 2, 5);
        share(won, u, 2, 12);
        loginAs(o);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View members = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MemberFregment) members = f.getView();
        clickText(members, "张三");
        MyAccountActivity a = startedFrom(main, MyAccountActivity.class);
        settle();
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList("张三", "30.00", "2", "12.00", "设置备注")));

        clickText(a.getWindow().getDecorView(), "记收入");
        // Both an empty amount and "0" are refused with "请填写金额" (enter an amount), and neither
        // changes the balance.
        enter("");
        assertEquals("请填写金额", toast());
        enter("0");
        assertEquals("请填写金额", toast());
        enter("20.5");
        assertEquals("记账成功", toast());
        // 30 plus 20.5 gives 50.5, shown as "50.50".
        assertEquals(50.5, m.amount, 0.001);
        assertTrue(texts(a).toString(), texts(a).contains("50.50"));

        clickText(a.getWindow().getDecorView(), "记支出");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("可支出 50.50元"));
        // 60 is more than the 50.5 available, so the server answers "您的余额不足" (balance too low) and
        // the amount is unchanged.
        enter("60");
        assertEquals("您的余额不足", toast());
        assertEquals(50.5, m.amount, 0.001);
        // The "all" button fills in the whole balance as "50.5", not with two decimals; confirming
        // it brings the balance to 0.
        inDialog(R.id.ll_all).performClick();
        assertEquals("50.5", ((EditText) inDialog(R.id.et_prize)).getText().toString());
        inDialog(R.id.confirm).performClick();
        settle();
        assertEquals(0, m.amount, 0.001);
        // Only the two accepted entries became bills, in order; the refused amounts left no bill
        // behind.
        assertEquals(Arrays.asList(20.5, -50.5), Arrays.asList(state.bills.get(0).amount, state.bills.get(1).amount));

        clickText(a.getWindow().getDecorView(), "设置备注");
        ((EditText) inDialog(R.id.et_note)).setText("老客户");
        inDialog(R.id.confirm).performClick();
        settle();
        assertEquals("备注设置成功", toast());
        assertEquals("老客户", m.note);
        assertTrue(texts(a).toString(), texts(a).contains("备注：老客户"));
        savePng(a.getWindow().getDecorView(), "member-account");

        // As on the member's own account tab, the bills row starts AccountActivity and the record
        // rows start RecordActivity, each with the shop id and the member's id, not the owner's.
        for (int row : new int[]{R.id.ll_to_acount, R.id.ll_to_record, R.id.ll_to_records}) {
            a.findViewById(row).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(row == R.id.ll_to_acount ? AccountActivity.class.getName() : RecordActivity.class.getName(),
                    started.getComponent().getClassName());
            assertEquals("" + s.id, started.getStringExtra("shopid"));
            assertEquals("" + u.id, started.getStringExtra("memberid"));
        }
    }
}
