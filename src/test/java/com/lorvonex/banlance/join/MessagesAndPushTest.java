/*
 * Checks two screens against shared state. The message list pages one user's messages, marks a
 * tapped message read and routes it by its type. The push switches load from the user's
 * lotteryOpen array, and each toggle writes back to that array and to the push tags. The objects
 * returned by state.addMessage let the test read readState after a tap.
 */
package com.lorvonex.banlance.join;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.PushChooseActivity;
import com.lorvonex.banlance.activity.SettingActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.message.MessageActivity;
import com.lorvonex.banlance.server.ServerState;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: the message list (MessageActivity) and the draw-push switches (PushChooseActivity). */
public class MessagesAndPushTest extends AppTestBase {

    @Test
    public void memberReadsMessagesAndFollowsThem() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Shop shop = shop(owner, "好运彩票店");
        ServerState.Plan plan = plan(shop, 1, 10, 2, 0);
        ServerState.User me = user("13900000002", "pw", "0");
        member(shop, me, 50);
        // Nine filler messages plus the three below give this user 12, more than a first page of
        // 10.
        for (int i = 0; i < 9; i++) state.addMessage(me.id, shop.id, plan.id, "2", "方案已出票" + i, "您参与的方案已出票");
        ServerState.Message lobby = state.addMessage(me.id, 0, 0, "5", "开奖公告", "双色球第2026142期已开奖");
        ServerState.Message toShop = state.addMessage(me.id, shop.id, 0, "4", "店铺公告", "好运彩票店更新了店铺信息");
        ServerState.Message toPlan = state.addMessage(me.id, shop.id, plan.id, "2", "新方案发布", "好运彩票店发起了新方案");
        // This message belongs to another user and must not appear in this user's list.
        state.addMessage(owner.id, shop.id, plan.id, "2", "别人的消息", "");
        loginAs(me);
        // The main screen is built first so the draw notice can switch its pager later.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        settle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_list);
        List<String> t = texts(rv);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("新方案发布", "好运彩票店发起了新方案", "店铺公告", "开奖公告")));
        assertFalse(t.contains("别人的消息"));
        // The first page shows 10 of the user's 12 messages, and the next page brings the total to
        // 12.
        assertEquals(10, rv.getAdapter().getItemCount());
        failedPageIsAskedAgain(rv, "/message/queryMessageList", 10, 12);
        pullToRefresh((SwipeRefreshLayout) a.findViewById(R.id.refresh_layout));
        assertEquals(10, rv.getAdapter().getItemCount());
        savePng(a.getWindow().getDecorView(), "messages");

        rv.scrollToPosition(0);
        settle();
        // The last message added sits at the top, so it is child 0 in the checks below.
        clickText(rv, "新方案发布");
        settle();
        assertEquals(1, toPlan.readState);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(JoinDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("" + plan.id, details.getStringExtra("id"));
        // Only the tapped row loses its unread dot, and the row below keeps it.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.v_point).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.v_point).getVisibility());

        clickText(rv, "店铺公告");
        settle();
        assertEquals(1, toShop.readState);
        // A type 4 message with no plan opens the shop, while the type 2 message with a plan
        // opened the plan details.
        Intent shopDetail = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shopDetail.getComponent().getClassName());
        assertEquals("" + shop.id, shopDetail.getStringExtra("id"));

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        clickText(rv, "开奖公告");
        settle();
        assertEquals(1, lobby.readState);
        assertTrue(a.isFinishing());
        // The type 5 notice finishes the list and moves the main pager to index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void switchesLoadAndAToggleSavesAndRetags() throws Exception {
        ServerState.User me = user("13900000002", "pw", "0");
        // Index 0 of lotteryOpen has no switch, and indexes 1 to 5 map to iv_1 to iv_5, so ids[0]
        // is only a placeholder.
        me.lotteryOpen = new int[]{0, 1, 0, 1, 1, 0};
        loginAs(me);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        settings.findViewById(R.id.ll_push_choose).performClick();
        PushChooseActivity a = startedFrom(settings, PushChooseActivity.class);
        settle();
        int[] ids = {0, R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5};
        for (int i = 1; i <= 5; i++) assertEquals("lottery " + i, me.lotteryOpen[i] == 1, a.findViewById(ids[i]).isSelected());
        savePng(a.getWindow().getDecorView(), "push-choose");

        a.findViewById(R.id.iv_2).performClick();
        settle();
        // Tapping iv_2 flips index 2 from 0 to 1, and the change is saved to the user.
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 0}, me.lotteryOpen);
        a.findViewById(R.id.iv_4).performClick();
        settle();
        // Tapping iv_4 flips index 4 from 1 to 0.
        assertArrayEquals(new int[]{0, 1, 1, 1, 0, 0}, me.lotteryOpen);
        final List<String> tags = new ArrayList<>();
        // The tags are read right after this call, so the check relies on the callback having run
        // by then.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getTagManager().getTags(new TagManager.TagListCallBack() {
            @Override
            public void onMessage(boolean isSuccess, List<String> list) {
                tags.addAll(list);
            }
        });
        // Lotteries 1, 2 and 3 are open in {0,1,1,1,0,0}, which gives exactly three tags. Sets are
        // compared, so their order does not matter.
        assertEquals(new java.util.HashSet<>(Arrays.asList("bLottery1Open", "bLottery2Open", "bLottery3Open")), new java.util.HashSet<>(tags));
    }
}
