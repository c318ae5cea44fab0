/*
 * Drives the owner's last two steps of a group plan through the real screens against the
 * in-process test server, then reads the shared server state to check the outcome. Each test
 * builds a shop, a plan and joined members. It forces plan.state to the stage that step needs: 2
 * before issuing, 4 before a result. The first two tests open the owner's home tab first, so its
 * already-built view can be checked afterwards for the new status line. Issuing the ticket moves
 * the plan from 2 to 3, a winning result moves it to 5 and a no-win result moves it to 6.
 */
package com.lorvonex.banlance.join;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketResultActivity;
import com.lorvonex.banlance.fragment.homefragment.HomeFregment;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the owner issues the ticket (UploadTicketActivity) and enters the result (UploadTicketResultActivity). */
public class TicketAndResultTest extends AppTestBase {

    /** The owner's home tab, which lists the shop's plans. */
    static View home(ServerState.User owner) {
        // Logging in has to come before MainActivity is built, since the home tab loads its list
        // as the activity is set up; settle then lets that load finish.
        loginAs(owner);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The home fragment is found by type among the attached fragments; if none is attached the
        // helper fails the test instead of returning null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HomeFregment) return f.getView();
        throw new AssertionError("no home tab");
    }

    @Test
    public void ownerIssuesTheTicket() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Plan plan = plan(shop(owner, "好运彩票店"), 1, 4, 5, 0);
        ServerState.User fan = JoinDetailsTest.joined(plan, "13900000002", 4);
        // Forces the plan to the stage at which the details screen offers issuing, without walking
        // it through the earlier steps.
        plan.state = 2;
        // Built before the upload so the last assertion shows that the already-open home list
        // updates on its own.
        View home = home(owner);
        JoinDetailsActivity details = JoinDetailsTest.open(plan);
        clickText(details.getWindow().getDecorView(), "出票");
        UploadTicketActivity later = startedFrom(details, UploadTicketActivity.class);
        // Opening the issue screen shows no dialog, and this first visit only checks that the 暂不出票
        // text closes the screen.
        assertTrue(dialogTexts().isEmpty());
        clickText(later.getWindow().getDecorView(), "暂不出票");
        assertTrue(later.isFinishing());

        // A fresh screen is needed because the first one has finished.
        clickText(details.getWindow().getDecorView(), "出票");
        UploadTicketActivity a = startedFrom(details, UploadTicketActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.gv_img);
        // Two rounds of picking, one image then three, leave the adapter at four cells; a delete
        // tap on cell 3 keeps that count, and the upload below carries three distinct stored keys.
        UploadLotteryTest.addImages(a, grid, 1);
        UploadLotteryTest.addImages(a, grid, 3);
        assertEquals(4, grid.getAdapter().getCount());
        UploadLotteryTest.tapCell(grid, 3, R.id.tv_delete);
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping an image cell opens the full-screen viewer rather than the picker.
        UploadLotteryTest.tapCell(grid, 0, R.id.rl_img);
        assertEquals(VpImgActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        savePng(a.getWindow().getDecorView(), "upload-ticket");

        a.findViewById(R.id.tv_upload).performClick();
        settle();
        assertEquals("出票成功", toast());
        assertTrue(a.isFinishing());
        // The state is polled under the lock on state, so the test waits for the server's write
        // instead of reading it unsynchronized.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return plan.state == 3;
                }
            }
        });
        // ticketImg holds the uploaded keys joined by commas; they must be distinct and each must
        // resolve to a stored file.
        String[] keys = plan.ticketImg.split(",");
        assertEquals(3, new java.util.HashSet<>(Arrays.asList(keys)).size());
        for (String k : keys) assertNotNull(k, server.file(k));
        // The only joined member is notified, and the test expects that notice to be the first
        // message recorded.
        assertEquals(fan.id, state.messages.get(0).userId);
        // Details and home are screens opened before the upload, so their texts show that both
        // refreshed after issuing.
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("已出票", "出票成功，待开奖")));
        assertTrue(texts(home).toString(), texts(home).contains("出票成功，待开奖"));
    }

    @Test
    public void ownerEntersAWinAndMembersArePaid() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Plan plan = plan(shop(owner, "好运彩票店"), 2, 5, 2, 0);
        // The two members hold 3 and 2 shares, matching the 共5份 the result screen shows below.
        ServerState.User a3 = JoinDetailsTest.joined(plan, "13900000002", 3);
        ServerState.User a2 = JoinDetailsTest.joined(plan, "13900000003", 2);
        plan.state = 4;
        View home = home(owner);
        JoinDetailsActivity details = JoinDetailsTest.open(plan);
        clickText(details.getWindow().getDecorView(), "上传中奖结果");
        UploadTicketResultActivity a = startedFrom(details, UploadTicketResultActivity.class);
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList("福彩3D", "2026142期", "共5份")));
        ((EditText) a.findViewById(R.id.et_prize)).setText("50.456");
        // The prize field cuts input to two decimals rather than rounding: 50.456 becomes 50.45,
        // not 50.46.
        assertEquals("50.45", ((EditText) a.findViewById(R.id.et_prize)).getText().toString());
        // The per-share prize is the amount over the share count: 50.45 / 5 = 10.09.
        assertEquals("10.09 元/份", ((TextView) a.findViewById(R.id.tv_prize_one)).getText().toString());
        savePng(a.getWindow().getDecorView(), "upload-result");
        a.findViewById(R.id.tv_ok).performClick();
        settle();
        assertEquals("中奖结果上传成功", toast());
        // A winning result moves the plan from 4 to 5.
        assertEquals(5, plan.state);
        // Each member is credited shares times the per-share prize, compared with zero tolerance:
        // 3 × 10.09 = 30.27 and 2 × 10.09 = 20.18.
        assertEquals(30.27, state.membership(a3.id, plan.shopId).amount, 0);
        assertEquals(20.18, state.membership(a2.id, plan.shopId).amount, 0);
        // After saving, the details screen shows both the whole prize and the 30.27 credit.
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("已中奖", "恭喜中奖，奖金已存入个人账户", "¥ 50.45", "¥30.27")));
        assertTrue(texts(home).toString(), texts(home).contains("恭喜中奖！奖金已存入个人账户"));
    }

    @Test
    public void ownerEntersNoWin() {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Plan plan = plan(shop(owner, "好运彩票店"), 5, 2, 3, 0);
        ServerState.User fan = JoinDetailsTest.joined(plan, "13900000002", 2);
        plan.state = 4;
        loginAs(owner);
        // The result screen is built straight from an intent carrying the extras it reads: id as a
        // string, type, issue and an int count.
        UploadTicketResultActivity a = Robolectric.buildActivity(UploadTicketResultActivity.class, new Intent()
                .putExtra("id", "" + plan.id).putExtra("type", "排列五").putExtra("qishu", "2026142").putExtra("count", 2)).setup().get();
        a.findViewById(R.id.iv_no_zj).performClick();
        // Choosing no win hides the prize entry block.
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_zj_info).getVisibility());
        a.findViewById(R.id.tv_ok).performClick();
        settle();
        // A no-win result moves the plan from 4 to 6 and credits the member nothing.
        assertEquals(6, plan.state);
        assertEquals(0, state.membership(fan.id, plan.shopId).amount, 0);
        // The member is still notified, with a message named 开奖结果.
        assertEquals("开奖结果", state.messages.get(0).messageName);
        assertTrue(a.isFinishing());
    }
}
