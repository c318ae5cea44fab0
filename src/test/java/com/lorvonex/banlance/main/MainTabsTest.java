/*
 * Tests MainActivity's four tabs, for shop owners and for members, against the shared ServerState
 * under Robolectric. The static helpers are also used by MainHostTest. open logs a user in and
 * builds MainActivity, tab finds a fragment's view by class, row scrolls a list to the row showing
 * a text, started checks the next started intent, and showTab taps the bottom bar. Each test seeds
 * shops, members, plans or messages, opens main, then checks texts, started intents and server
 * records. Endpoints put in server.outage check the error toasts, and that a pull to refresh or
 * showing a tab again recovers.
 */
package com.lorvonex.banlance.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.AboutActivity;
import com.lorvonex.banlance.activity.AgreementActivity;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.RecordActivity;
import com.lorvonex.banlance.activity.SettingActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.WxMiniShareActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.myaccountinfo.MyAccountActivity;
import com.lorvonex.banlance.activity.searchshop.SearchShopActivity;
import com.lorvonex.banlance.activity.updateshop.UpdateShopActivity;
import com.lorvonex.banlance.activity.uploadlottery.UploadLotteryActivity;
import com.lorvonex.banlance.activity.uploadpersoninfo.UploadPersonInfoActivity;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketResultActivity;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.fragment.MeFregment;
import com.lorvonex.banlance.fragment.homefragment.HomeFregment;
import com.lorvonex.banlance.fragment.memberfragment.MemberFregment;
import com.lorvonex.banlance.fragment.vipshop.ShopFregment;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs (home, members, joined shops, me), each job started from MainActivity as a logged-in user reaches it. */
public class MainTabsTest extends AppTestBase {

    static MainActivity open(ServerState.User u) {
        loginAs(u);
        // settle() follows setup so the tabs' first requests are answered before anything is
        // asserted.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    static View tab(MainActivity a, Class<? extends Fragment> cls) {
        // Returns the view of the first attached fragment of that class. A missing tab fails with
        // an AssertionError rather than returning null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + cls);
    }

    /** The list's row (its direct child) that shows the text, scrolling down to it. */
    static View row(RecyclerView rv, String text) {
        // Scrolls one position at a time and idles the main looper so the list lays out rows near
        // that position. Rows never bound to a view could not be searched.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View v = withText(rv, text);
            if (v != null) {
                while (v.getParent() != rv) v = (View) v.getParent();
                return v;
            }
        }
        // Reached only after every position was tried, e.g. for a text no item shows.
        throw new AssertionError("no row " + text);
    }

    static Intent started(MainActivity a, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive starts. The class is compared by full name.
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) fail("nothing started, expected " + cls.getSimpleName());
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the bottom bar's tab with that title. */
    static void showTab(MainActivity a, String title) {
        // Only the four bottom-bar labels are searched. Their texts depend on the role, e.g. 我的店铺
        // for an owner and 参与的店铺 for a member, so an unknown title fails the test.
        for (int id : new int[]{R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4}) {
            android.widget.TextView t = a.findViewById(id);
            if (title.equals(t.getText().toString())) {
                t.performClick();
                settle();
                return;
            }
        }
        fail("no tab " + title);
    }

    @Test
    public void ownerHomeShowsTheVerifiedShopItsPlansAndPages() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        // Two comma-separated license paths make the image viewer below show 1/2.
        s.license = "/lic/a.png,/lic/b.png";
        member(s, user("13900000001", "", "0"), 50);
        member(s, user("13900000002", "", "0"), 20);
        // Twelve plans cycle through lottery ids 1 to 5. createTime is lowered by (12 - i) * 1000,
        // from 12000 for the first plan down to 1000 for the last, so later plans come out newer.
        for (int i = 0; i < 12; i++) plan(s, 1 + i % 5, 10, 2, 0).createTime -= (12 - i) * 1000;
        MainActivity a = open(o);
        View home = tab(a, HomeFregment.class);
        assertTrue(texts(home).toString(), texts(home).containsAll(Arrays.asList(
                "福星彩票", "编号：" + s.shopNum, "福星彩票的简介", "本店会员：2人", "13800000001", "福彩3D 第2026142期", "剩余 10/10 份")));
        savePng(a.getWindow().getDecorView(), "main-home");
        RecyclerView rv = home.findViewById(R.id.rv_home);
        // The first page holds 10 of the 12 plans, plus two rows that are not plans.
        assertEquals(10 + 2, rv.getAdapter().getItemCount());
        // The next page fails once: the next scroll asks for the same page again.
        failedPageIsAskedAgain(rv, "/shop/latestJoin", 10 + 2, 12 + 2);

        // A plan added after the first load. The refresh resets the list to a single page of 10
        // plans plus two rows.
        plan(s, 3, 5, 4, 0);
        pullToRefresh(home.findViewById(R.id.refresh_layout));
        assertEquals(10 + 2, rv.getAdapter().getItemCount());
        // The first 大乐透 row reached from the top is the newly added plan, which is state.plans
        // index 12, not the older ones with lottery id 3.
        clickText(row(rv, "大乐透 第2026142期"), "大乐透 第2026142期");
        assertEquals("" + state.plans.get(12).id, started(a, JoinDetailsActivity.class).getStringExtra("id"));

        // The shop's row opens VpImgActivity on its license images.
        row(rv, "福星彩票").findViewById(R.id.ll_to_bussiness_imgs).performClick();
        VpImgActivity imgs = startedFrom(a, VpImgActivity.class);
        assertTrue(texts(imgs).contains("1/2"));
    }

    @Test
    public void homeCountdownsRunOncePerRowUntilTheScreenCloses() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        for (int i = 0; i < 10; i++) plan(s, 1 + i % 5, 10, 2, 0);
        loginAs(o);
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = c.setup().get();
        settle();
        RecyclerView rv = tab(a, HomeFregment.class).findViewById(R.id.rv_home);
        // Once the screen is destroyed, no ValueAnimator may still be running, so the rows'
        // countdowns must end with it.
        countdownsStayAsMany(rv);
        c.pause().stop().destroy();
        assertEquals(0, android.animation.ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void ownerCallsTheShopPhoneOnceThePermissionIsGranted() throws Exception {
        ServerState.User o = owner();
        shop(o, "福星彩票").tel = "13700001111";
        MainActivity a = open(o);
        RecyclerView rv = tab(a, HomeFregment.class).findViewById(R.id.rv_home);
        clickText(row(rv, "13700001111"), "13700001111");
        clickText(dialog(), "拨打");
        // Tapping the number alone does not dial. The dialog's 拨打 and then the granted call
        // permission are both needed.
        grantCallAndExpectDial(a, "13700001111");
    }

    @Test
    public void ownerSeesTheVerificationStateOnHomeMembersAndMe() throws Exception {
        // Another user's verified shop supplies the count in 已有1家店铺认证.
        shop(user("13800000009", "", "1"), "已认证店");
        ServerState.User o = owner();
        MainActivity a = open(o);
        View home = tab(a, HomeFregment.class), members = tab(a, MemberFregment.class), me = tab(a, MeFregment.class);
        assertTrue(texts(home).containsAll(Arrays.asList("您的店铺尚未认证", "已有1家店铺认证,")));
        // Until the owner's shop is verified, the member list's refresh layout stays hidden.
        assertEquals(View.GONE, members.findViewById(R.id.refresh_layout).getVisibility());
        assertFalse(texts(me).contains("我的店铺"));
        clickText(home, "立即认证");
        started(a, AgreementActivity.class);

        ServerState.Shop s = shop(o, "福星彩票");
        // Each shop state below is only seen after leaving the home tab and showing it again,
        // which makes home ask the server afresh. State 0 shows the pending text.
        s.state = 0;
        showTab(a, "会员");
        showTab(a, "我的店铺");
        assertTrue(texts(home).containsAll(Arrays.asList("店铺认证审核中，请耐心等待", "福星彩票")));

        // State 2 shows the failure with the server's reason. 重新认证 hands the shop's data to
        // UploadShopActivity as info.
        s.state = 2;
        s.reason = "营业执照不清晰";
        showTab(a, "会员");
        showTab(a, "我的店铺");
        assertTrue(texts(home).containsAll(Arrays.asList("店铺认证失败", "营业执照不清晰")));
        clickText(home, "重新认证");
        assertEquals("福星彩票", ((HomeDataBean.Result) started(a, UploadShopActivity.class).getSerializableExtra("info")).name);

        s.state = 1;
        // State 1 with disabled set shows the abnormal state, and the members list is hidden
        // again.
        s.disabled = true;
        showTab(a, "会员");
        showTab(a, "我的店铺");
        assertTrue(texts(home).contains("店铺状态异常"));
        assertEquals(View.GONE, members.findViewById(R.id.refresh_layout).getVisibility());

        s.disabled = false;
        showTab(a, "会员");
        showTab(a, "我的店铺");
        // A verified, enabled shop with no plans shows its number and the empty-plans text. The
        // members and me tabs show their shop parts now too.
        assertTrue(texts(home).containsAll(Arrays.asList("编号：" + s.shopNum, "暂无参与方案")));
        assertTrue(texts(members).containsAll(Arrays.asList("共0位会员", "福星店主")));
        assertTrue(texts(me).containsAll(Arrays.asList("我的店铺", "店铺账户", "发起记录", "推荐店铺")));
    }

    @Test
    public void ownerStartsAPlanFromTheTitleBar() throws Exception {
        ServerState.User o = owner();
        shop(o, "福星彩票");
        MainActivity a = open(o);
        clickText(tab(a, HomeFregment.class), "发起参与");
        assertTrue(dialogTexts().containsAll(Arrays.asList("选择彩种", "双色球", "福彩3D", "大乐透", "排列三", "排列五")));
        savePng(dialog(), "main-choose-lottery");
        clickText(dialog(), "大乐透");
        // 大乐透 is passed on as lotteryId "3", and the chooser dialog is closed once a lottery is
        // picked.
        assertEquals("3", started(a, UploadLotteryActivity.class).getStringExtra("lotteryId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownerActsOnPlansFromTheList() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        ServerState.Plan sold = plan(s, 1, 10, 2, 1);
        // With nothing left, the plan is full, and the confirm text below reads 10/10 with 10
        // shares at 2 each making ¥20.00.
        sold.remainCount = 0;
        ServerState.Plan confirmed = plan(s, 2, 10, 2, 2);
        ServerState.Plan drawn = plan(s, 4, 5, 2, 4);
        plan(s, 3, 10, 2, 0);
        MainActivity a = open(o);
        RecyclerView rv = tab(a, HomeFregment.class).findViewById(R.id.rv_home);

        clickText(row(rv, "双色球 第2026142期"), "确认");
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("确认出票", "双色球 第2026142期：已参与 10/10 份，共 ¥20.00。确认出票后将不能再参与。")));
        clickText(dialog(), "出票");
        settle();
        // Confirming moves the plan to state 2 on the server and opens ticket upload for it. The
        // row then shows 待出票.
        assertEquals(2, sold.state);
        assertEquals("" + sold.id, started(a, UploadTicketActivity.class).getStringExtra("id"));
        assertTrue(texts(row(rv, "双色球 第2026142期")).contains("待出票"));

        clickText(row(rv, "福彩3D 第2026142期"), "出票");
        Intent ticket = started(a, UploadTicketActivity.class);
        // Ticket upload receives the plan id, the lottery's name and the issue number as separate
        // extras.
        assertEquals(Arrays.asList("" + confirmed.id, "福彩3D", "2026142"),
                Arrays.asList(ticket.getStringExtra("id"), ticket.getStringExtra("type"), ticket.getStringExtra("qishu")));
        clickText(row(rv, "排列三 第2026142期"), "确认结果");
        Intent result = started(a, UploadTicketResultActivity.class);
        assertEquals("" + drawn.id, result.getStringExtra("id"));
        // The result screen receives the plan's share count, 5 for this plan.
        assertEquals(5, result.getIntExtra("count", 0));

        clickText(row(rv, "大乐透 第2026142期"), "分享");
        settle();
        assertTrue(dialogTexts().containsAll(Arrays.asList("福星彩票", "大乐透 2026142期 参与方案", "微信好友")));
        savePng(dialog(), "main-share-plan");
        clickText(row(rv, "查看全部记录"), "查看全部记录");
        Intent record = started(a, RecordActivity.class);
        // The record screen is opened in shop mode, with the owner's id as shopid.
        assertTrue(record.getBooleanExtra("isUseShopUrl", false));
        assertEquals("" + o.id, record.getStringExtra("shopid"));
    }

    @Test
    public void ownerSeesMembersWithBalancesAndPages() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        // Eleven members whose balances are 10 to 110 and whose joinTime is 1 to 11. The owner's
        // 660.00 is their sum, 10 × (1 + 2 + … + 11) = 10 × 66.
        for (int i = 1; i <= 11; i++) {
            ServerState.User u = user("139000000" + (10 + i), "", "0");
            u.nickName = "会员" + i;
            member(s, u, i * 10).joinTime = i;
        }
        MainActivity a = open(o);
        showTab(a, "会员");
        View members = tab(a, MemberFregment.class);
        // 会员11 has the latest joinTime and shows on the first page with 110.00.
        assertTrue(texts(members).toString(), texts(members).containsAll(Arrays.asList("共11位会员", "福星店主", "店主", "660.00", "会员11", "110.00")));
        savePng(a.getWindow().getDecorView(), "main-members");
        RecyclerView rv = members.findViewById(R.id.rv_member);
        assertEquals(10, rv.getAdapter().getItemCount());
        // The list shows 10 rows at first and 12 after the retried page, i.e. the eleven members
        // plus the owner's row.
        failedPageIsAskedAgain(rv, "/memberUserController/queryMemberList", 10, 12);

        clickText(row(rv, "会员1"), "会员1");
        Intent account = started(a, MyAccountActivity.class);
        // memberships index 0 is 会员1, the first added. Its account opens with that user's id and
        // the owner's id as shopid.
        assertEquals(Arrays.asList("" + state.memberships.get(0).userId, "" + o.id),
                Arrays.asList(account.getStringExtra("userid"), account.getStringExtra("shopid")));
        // The owner's row shows the shop's account: its own account screen agrees.
        clickText(row(rv, "福星店主"), "福星店主");
        MyAccountActivity own = startedFrom(a, MyAccountActivity.class);
        settle();
        assertTrue(texts(own).toString(), texts(own).contains("660.00"));
    }

    @Test
    public void memberSeesJoinedShopsPagesAndOpensThem() throws Exception {
        ServerState.User m = user("13900000001", "", "0");
        MainActivity a = open(m);
        View shops = tab(a, ShopFregment.class);
        assertTrue(texts(shops).contains("您还没有参与任何店铺"));
        clickText(shops, "去找店铺");
        started(a, SearchShopActivity.class);

        for (int i = 1; i <= 11; i++) {
            // Eleven shops with this member's balances of 5 to 55. Shop 10 is disabled, so tapping
            // it only shows a dialog and starts nothing.
            ServerState.Shop s = shop(user("138000000" + (10 + i), "", "1"), "店铺" + i);
            s.disabled = i == 10;
            member(s, m, i * 5).joinTime = i;
        }
        // The shops were added after the tab loaded, so leaving it and coming back makes it load
        // them.
        showTab(a, "我的");
        showTab(a, "参与的店铺");
        assertTrue(texts(shops).toString(), texts(shops).containsAll(Arrays.asList("店铺11", "55.00", "店铺9", "45.00")));
        savePng(a.getWindow().getDecorView(), "main-shops");
        RecyclerView rv = shops.findViewById(R.id.rv_home);
        assertEquals(11, rv.getAdapter().getItemCount());
        failedPageIsAskedAgain(rv, "/shop/myJoinShop", 11, 12);

        clickText(row(rv, "店铺9"), "店铺9");
        // shops index 8 is 店铺9, the ninth shop added, and it opens by its id.
        assertEquals("" + state.shops.get(8).id, started(a, ShopDetailActivity.class).getStringExtra("id"));
        clickText(row(rv, "店铺10"), "店铺10");
        settle();
        assertTrue(dialogTexts().containsAll(Arrays.asList("已禁用", "该店铺因违规被禁用")));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        shops.findViewById(R.id.iv_right_icon).performClick();
        started(a, SearchShopActivity.class);
    }

    @Test
    public void meTabShowsTheProfileAndOpensItsRows() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        MainActivity a = open(o);
        showTab(a, "我的");
        View me = tab(a, MeFregment.class);
        assertTrue(texts(me).toString(), texts(me).containsAll(Arrays.asList("福星店主", "我的店铺", "店铺账户", "发起记录", "推荐店铺", "小程序推荐", "关于我们", "设置")));
        savePng(a.getWindow().getDecorView(), "main-me");
        clickText(me, "个人信息");
        assertEquals("福星店主", ((LoginBean.Result) started(a, UploadPersonInfoActivity.class).getSerializableExtra("info")).nickName);
        clickText(me, "我的店铺");
        started(a, UpdateShopActivity.class);
        clickText(me, "店铺账户");
        assertEquals("" + o.id, started(a, MyAccountActivity.class).getStringExtra("shopid"));
        clickText(me, "发起记录");
        assertTrue(started(a, RecordActivity.class).getBooleanExtra("isUseShopUrl", false));
        clickText(me, "小程序推荐");
        started(a, WxMiniShareActivity.class);
        clickText(me, "关于我们");
        started(a, AboutActivity.class);
        clickText(me, "设置");
        // Settings receives the profile in the info extra, the same way SettingsTest.settingsOf
        // builds it.
        assertEquals(o.phone, ((LoginBean.Result) started(a, SettingActivity.class).getSerializableExtra("info")).phone);

        clickText(me, "推荐店铺");
        settle();
        // 推荐店铺 opens no screen. It shows a share dialog with the shop's name and number instead.
        assertTrue(dialogTexts().containsAll(Arrays.asList("福星彩票", "编号：" + s.shopNum, "长按识别二维码查看详情")));
        savePng(dialog(), "main-share-shop");
    }

    @Test
    public void everyTabShowsTheUnreadCountAndOpensMessages() throws Exception {
        ServerState.User o = owner();
        shop(o, "福星彩票");
        ServerState.User other = user("13900000001", "", "0");
        // Each pair is {user id, read state}. The owner has three unread and one read message, and
        // one message belongs to someone else, so the badge must show 3.
        int[][] msgs = {{o.id, 0}, {o.id, 0}, {o.id, 0}, {o.id, 1}, {other.id, 0}};
        for (int[] m : msgs) {
            ServerState.Message msg = new ServerState.Message();
            msg.id = state.nextId();
            msg.userId = m[0];
            msg.readState = m[1];
            state.messages.add(msg);
        }
        // The controller is kept so pause and resume can be driven after the messages change.
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        loginAs(o);
        MainActivity a = c.setup().get();
        settle();
        for (Class<? extends Fragment> t : Arrays.asList(HomeFregment.class, MemberFregment.class, MeFregment.class)) {
            // Home, members and me each carry their own badge, and all three must agree.
            assertEquals(t.getSimpleName(), "3", ((android.widget.TextView) tab(a, t).findViewById(R.id.tv_msg)).getText().toString());
            assertEquals(View.VISIBLE, tab(a, t).findViewById(R.id.tv_msg).getVisibility());
        }
        savePng(a.getWindow().getDecorView(), "main-unread");
        tab(a, MemberFregment.class).findViewById(R.id.rl_msg).performClick();
        started(a, com.lorvonex.banlance.activity.message.MessageActivity.class);

        for (ServerState.Message msg : state.messages) msg.readState = 1;
        // With every message read, pause and resume make the tabs fetch the count again. The badge
        // hides and the empty icon shows.
        c.pause().resume();
        settle();
        assertEquals(View.GONE, tab(a, HomeFregment.class).findViewById(R.id.tv_msg).getVisibility());
        assertEquals(View.VISIBLE, tab(a, HomeFregment.class).findViewById(R.id.iv_msg_none).getVisibility());
    }

    @Test
    public void failedListRequestsToastAndRecoverOnRefresh() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        plan(s, 1, 10, 2, 0);
        member(s, user("13900000001", "", "0"), 30);
        // Only the two list endpoints fail. Home still shows the shop from its other request but
        // no plan, and the members tab shows its error text.
        server.outage.addAll(Arrays.asList("/shop/latestJoin", "/memberUserController/queryMemberList"));
        MainActivity a = open(o);
        assertEquals("网络异常", toast());
        View home = tab(a, HomeFregment.class), members = tab(a, MemberFregment.class);
        assertTrue(texts(home).contains("福星彩票"));
        assertFalse(texts(home).contains("双色球 第2026142期"));
        assertTrue(texts(members).contains("网络异常，请稍后重试"));

        server.outage.clear();
        // Once the outage is cleared, each list recovers through its own pull to refresh.
        pullToRefresh(home.findViewById(R.id.refresh_layout));
        assertTrue(texts(home).contains("双色球 第2026142期"));
        pullToRefresh(members.findViewById(R.id.refresh_layout));
        assertTrue(texts(members).containsAll(Arrays.asList("共1位会员", "30.00")));
        assertFalse(texts(members).contains("网络异常，请稍后重试"));
    }

    @Test
    public void shopStateAndProfileOutagesRecoverWhenTheTabShowsAgain() throws Exception {
        ServerState.User o = owner();
        ServerState.Shop s = shop(o, "福星彩票");
        // Shop state and profile fail at startup. Here recovery comes from showing tabs again, not
        // from a pull to refresh.
        server.outage.addAll(Arrays.asList("/auth/getShopAuthState", "/user/getUserInfo"));
        MainActivity a = open(o);
        assertEquals("网络异常", toast());
        View home = tab(a, HomeFregment.class), me = tab(a, MeFregment.class);
        assertFalse(texts(home).contains("编号：" + s.shopNum));
        assertFalse(texts(me).contains("福星店主"));

        server.outage.clear();
        showTab(a, "我的");
        assertTrue(texts(me).contains("福星店主"));
        // The me tab learns of the shop only after home has loaded the shop state again.
        assertFalse(texts(me).contains("我的店铺"));
        showTab(a, "我的店铺");
        assertTrue(texts(home).contains("编号：" + s.shopNum));
        assertTrue(texts(me).containsAll(Arrays.asList("我的店铺", "推荐店铺")));
    }

    @Test
    public void joinedShopsOutageAndAStaleConfirmAreReportedThenRefreshed() throws Exception {
        ServerState.User m = user("13900000001", "", "0");
        member(shop(user("13800000002", "", "1"), "店铺A"), m, 12);
        server.outage.add("/shop/myJoinShop");
        MainActivity a = open(m);
        View shops = tab(a, ShopFregment.class);
        assertEquals("网络异常", toast());
        assertTrue(texts(shops).contains("网络异常，请稍后重试"));
        server.outage.clear();
        pullToRefresh(shops.findViewById(R.id.refresh_layout));
        assertTrue(texts(shops).containsAll(Arrays.asList("店铺A", "12.00")));
        assertFalse(texts(shops).contains("网络异常，请稍后重试"));

        // The owner confirms a plan that was confirmed elsewhere meanwhile: the server refuses, a refresh shows it.
        ServerState.User o = owner();
        ServerState.Plan p = plan(shop(o, "福星彩票"), 1, 10, 2, 1);
        MainActivity oa = open(o);
        View home = tab(oa, HomeFregment.class);
        RecyclerView rv = home.findViewById(R.id.rv_home);
        // The plan moves to state 2 on the server after the list loaded, so the row still offers
        // 确认 and the server refuses it.
        p.state = 2;
        clickText(row(rv, "双色球 第2026142期"), "确认");
        settle();
        assertEquals("该方案当前不能确认出票", toast());
        pullToRefresh(home.findViewById(R.id.refresh_layout));
        // A refresh brings the row in line with the server's state.
        assertTrue(texts(row(rv, "双色球 第2026142期")).contains("待出票"));
    }
}
