/*
 * Checks the owner's member search and a member's shop search against shared state. Every search
 * goes through search(), which types the text and sends Enter. The results, the history and the
 * active-member list are then read from the screen and compared with state. That includes the
 * stored query history, the memberships and the identity fields the screens change.
 */
package com.lorvonex.banlance.join;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.IdentifyPersonActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.myaccountinfo.MyAccountActivity;
import com.lorvonex.banlance.activity.search.SearchActivity;
import com.lorvonex.banlance.activity.searchshop.SearchShopActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.upload.ShopApplicationTest;
import com.lorvonex.banlance.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the owner's member search (SearchActivity) and a member's shop search (SearchShopActivity). */
public class SearchTest extends AppTestBase {

    /**
     * Only a key-down Enter is sent, and that alone starts the search here. Settling lets the
     * reply arrive before texts are read.
     */
    static void search(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /**
     * Makes a member with a nickname and a shop balance, and results show that balance with two
     * decimals, so 20 becomes 20.00.
     */
    static ServerState.User named(ServerState.Shop shop, String phone, String nickName, double amount) {
        ServerState.User u = user(phone, "pw", "0");
        u.nickName = nickName;
        member(shop, u, amount);
        return u;
    }

    @Test
    public void ownerSearchesMembers() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Shop shop = shop(owner, "好运彩票店");
        ServerState.Plan plan = plan(shop, 1, 10, 2, 0);
        ServerState.User zhang = named(shop, "13900000002", "张三", 30);
        named(shop, "13900000003", "王五", 10);
        ServerState.User li = named(shop, "13900000004", "李四", 20);
        // A note on the membership can be searched, as the search for 老李 below shows.
        state.membership(li.id, shop.id).note = "老李";
        // 赵六 joins with one share, while 张三 gets three share records below with no amount.
        JoinDetailsTest.joined(plan, "13900000005", 1).nickName = "赵六";
        for (int i = 0; i < 3; i++) {
            ServerState.Share s = new ServerState.Share();
            s.planId = plan.id;
            s.userId = zhang.id;
            s.count = 1;
            s.time = System.currentTimeMillis();
            state.shares.add(s);
        }
        // A stored query makes the history section show from the start.
        owner.latestQueries.add("王");
        loginAs(owner);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        View root = a.getWindow().getDecorView();
        List<String> t = texts(root);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("历史搜索", "王", "活跃会员")));
        // 张三 must be listed before 赵六, and 赵六 must be present and not first.
        assertTrue(t.toString(), t.indexOf("张三") < t.indexOf("赵六") && t.indexOf("赵六") > 0);

        EditText field = (EditText) a.findViewById(R.id.et_search);
        search(field, "老李");
        // Each search adds its text after the earlier history entries.
        assertEquals(Arrays.asList("王", "老李"), owner.latestQueries);
        RecyclerView results = (RecyclerView) a.findViewById(R.id.rv_search);
        assertTrue(texts(results).toString(), texts(results).containsAll(Arrays.asList("老李", "20.00")));
        clickText(results, "老李");
        Intent account = shadowOf(a).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("" + li.id, account.getStringExtra("userid"));
        assertEquals("" + shop.id, account.getStringExtra("shopid"));

        a.findViewById(R.id.iv_remove_edit).performClick();
        assertEquals("", field.getText().toString());
        // Clearing the field brings back the default view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_defalut).getVisibility());
        // Tapping a history entry fills the field and runs that search, so 王 finds 王五 but not 张三.
        clickText(root, "王");
        settle();
        assertEquals("王", field.getText().toString());
        assertTrue(texts(results).toString(), texts(results).contains("王五"));
        assertFalse(texts(results).contains("张三"));
        savePng(root, "search-members");

        a.findViewById(R.id.iv_remove_edit).performClick();
        // Clearing the history asks first. After confirming, the stored list is empty and the
        // section is gone.
        a.findViewById(R.id.iv_remove_history).performClick();
        settle();
        assertTrue(dialogTexts().contains("确定清空搜索内容？"));
        clickText(dialog(), "确定");
        settle();
        assertEquals("历史记录删除成功", toast());
        assertTrue(owner.latestQueries.isEmpty());
        assertFalse(texts(root).contains("历史搜索"));
        // The cancel button closes the screen.
        clickText(root, "取消");
        assertTrue(a.isFinishing());
    }

    @Test
    public void memberFindsJoinsLeavesAndOpensAShop() throws Exception {
        ServerState.Shop shop = shop(user("13800000001", "pw", "1"), "好运彩票店");
        shop(user("13800000009", "pw", "1"), "吉祥彩票");
        ServerState.User me = user("13900000002", "pw", "0");
        loginAs(me);
        SearchShopActivity a = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        EditText field = (EditText) a.findViewById(R.id.et_search);
        // The search matches on the shop number, so the other shop stays out of the results.
        search(field, shop.shopNum);
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("好运彩票店", shop.shopNum, "加入")));
        assertFalse(texts(root).contains("吉祥彩票"));

        clickText(root, "加入");
        // Joining without identity asks for it first, and no membership exists until identity is
        // set.
        assertTrue(dialogTexts().contains("加入店铺,请先认证身份信息"));
        clickText(dialog(), "去认证");
        IdentifyPersonActivity identify = startedFrom(a, IdentifyPersonActivity.class);
        assertTrue(state.memberships.isEmpty());
        ((EditText) identify.findViewById(R.id.et_name)).setText("张三");
        ((EditText) identify.findViewById(R.id.et_card_num)).setText("110105194912310021");
        clickText(identify.getWindow().getDecorView(), "确定");
        settle();
        assertEquals("请输入正确的身份证号", toast());
        assertEquals("", me.idNumber);
        ((EditText) identify.findViewById(R.id.et_card_num)).setText(ShopApplicationTest.ID);
        savePng(identify.getWindow().getDecorView(), "search-identify");
        clickText(identify.getWindow().getDecorView(), "确定");
        settle();
        assertEquals("身份证信息认证成功", toast());
        assertTrue(identify.isFinishing());
        assertEquals("张三", me.authName);
        assertEquals(ShopApplicationTest.ID, me.idNumber);
        assertTrue(UserUtils.isAuth());

        // With identity set, the same button joins at once and turns into the leave button, and
        // leaving deletes the membership again.
        clickText(root, "加入");
        settle();
        assertNotNull(state.membership(me.id, shop.id));
        assertTrue(texts(root).toString(), texts(root).contains("退出"));
        savePng(root, "search-shop");
        clickText(root, "退出");
        settle();
        assertNull(state.membership(me.id, shop.id));
        assertTrue(texts(root).toString(), texts(root).contains("加入"));

        clickText(root, "好运彩票店");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + shop.id, detail.getStringExtra("id"));
        a.findViewById(R.id.iv_remove_edit).performClick();
        // Clearing the field hides the results list.
        assertEquals(View.GONE, a.findViewById(R.id.rv_search).getVisibility());
        clickText(root, "取消");
        assertTrue(a.isFinishing());
    }
}
