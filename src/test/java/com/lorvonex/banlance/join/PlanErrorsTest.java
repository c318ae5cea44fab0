/*
 * Covers the refusals the plan, search, message and push screens handle. These are a balance too
 * small or a missing plan on the details screen, and a refunded plan. They also include a plan
 * upload with missing fields or an unverified shop, an upload with stale credentials, a ticket or
 * result sent too early, and empty searches and lists. Most tests check the toast and that the
 * state fields the action would change stay as they were.
 */
package com.lorvonex.banlance.join;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.PushChooseActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.message.MessageActivity;
import com.lorvonex.banlance.activity.search.SearchActivity;
import com.lorvonex.banlance.activity.searchshop.SearchShopActivity;
import com.lorvonex.banlance.activity.uploadlottery.UploadLotteryActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketActivity;
import com.lorvonex.banlance.activity.uploadticket.UploadTicketResultActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The refusals and failures the plan, search, message and push screens handle, which no job test takes. */
public class PlanErrorsTest extends AppTestBase {

    @Test
    public void joiningBeyondTheBalanceOrAMissingPlanIsRefused() {
        ServerState.Shop shop = shop(user("13800000001", "pw", "1"), "好运彩票店");
        ServerState.Plan plan = plan(shop, 1, 5, 2, 0);
        ServerState.User me = user("13900000002", "pw", "0");
        // A balance of 1 is too small for the payment, so paying without touching the picker must
        // fail.
        ServerState.Membership balance = member(shop, me, 1);
        loginAs(me);
        JoinDetailsActivity a = JoinDetailsTest.open(plan);
        clickText(a.getWindow().getDecorView(), "参与方案");
        Dialog d = ShadowDialog.getLatestDialog();
        JoinDetailsTest.click(d.findViewById(R.id.tv_pay));
        // The latest dialog is the confirmation opened by the pay button, and confirming it sends
        // the payment that the server refuses.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        settle();
        assertEquals("余额不足，请联系店主充值", toast());
        // A balance still at 1 and 5 shares still remaining show the refusal changed nothing, and
        // no success page is started.
        assertEquals(1, balance.amount, 0);
        assertEquals(5, plan.remainCount);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.findViewById(R.id.tv_do_right).isEnabled());

        // An id with no plan in state gives the not-found toast.
        Robolectric.buildActivity(JoinDetailsActivity.class, new Intent().putExtra("id", "999")).setup();
        settle();
        assertEquals("方案不存在", toast());
    }

    @Test
    public void aRefundedPlanSaysItWasNotIssued() throws Exception {
        ServerState.Shop shop = shop(user("13800000001", "pw", "1"), "好运彩票店");
        // A plan created with a last argument of 7 shows as not issued, with the note that the
        // money went back to the account.
        ServerState.Plan plan = plan(shop, 1, 5, 2, 7);
        ServerState.User me = JoinDetailsTest.joined(plan, "13900000002", 2);
        loginAs(me);
        JoinDetailsActivity a = JoinDetailsTest.open(plan);
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList("未出票", "未出票，金额已退回个人账户")));
    }

    @Test
    public void aPlanWithMissingFieldsOrAnUnverifiedShopIsRefused() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        // Shop state 0 leaves the shop unverified. That refusal shows only after settle, once the
        // form's own checks pass.
        shop(owner, "好运彩票店").state = 0;
        loginAs(owner);
        UploadLotteryActivity a = UploadLotteryTest.open("2");
        View root = a.getWindow().getDecorView();
        // Each press stops at the first missing or wrong field: first the count, then the total
        // amount, then an amount of zero.
        clickText(root, "发起");
        assertEquals("请填写份数", toast());
        ((EditText) a.findViewById(R.id.et_count)).setText("8");
        ((EditText) a.findViewById(R.id.et_info)).setText("123");
        clickText(root, "发起");
        assertEquals("请输入参与号码总金额", toast());
        ((EditText) a.findViewById(R.id.et_prize)).setText("0.0");
        clickText(root, "发起");
        assertEquals("参与号码总金额不能为0", toast());
        ((EditText) a.findViewById(R.id.et_prize)).setText("16");
        clickText(root, "发起");
        settle();
        assertEquals("店铺尚未通过认证", toast());
        assertTrue(state.plans.isEmpty());
        assertTrue(a.findViewById(R.id.tv_upload).isClickable());
    }

    @Test
    public void anUploadWithoutCredentialsReloadsThem() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        shop(owner, "好运彩票店");
        loginAs(owner);
        // The token no longer matches, and the credential time is set to 0, so no earlier fetch of
        // upload credentials is on record.
        owner.token = "expired";
        com.lorvonex.banlance.utils.SpUtils.putLong(com.lorvonex.banlance.base.AppConstants.SP_KEY_GET_CREDENTIAL_TIME, 0);
        UploadLotteryActivity a = UploadLotteryTest.open("1");
        assertEquals("请先登录", toast());
        UploadLotteryTest.addImages(a, (GridView) a.findViewById(R.id.gv_img), 1);
        assertEquals("加载上传图片资源中...", toast());
        assertEquals(View.GONE, a.findViewById(R.id.fl_loading).getVisibility());
        // While credentials are fetched again, the picked image stays in the grid and the loading
        // overlay is hidden again.
        assertEquals(1, ((GridView) a.findViewById(R.id.gv_img)).getAdapter().getCount());
    }

    @Test
    public void aTicketWithoutPhotosOrAResultTooEarlyIsRefused() {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Plan plan = plan(shop(owner, "好运彩票店"), 1, 5, 2, 2);
        loginAs(owner);
        // The same extras feed both the ticket screen and the result screen, and the plan starts
        // in state 2.
        Intent extras = new Intent().putExtra("id", "" + plan.id).putExtra("type", "双色球").putExtra("qishu", "2026142").putExtra("count", 5);
        UploadTicketActivity ticket = Robolectric.buildActivity(UploadTicketActivity.class, extras).setup().get();
        settle();
        ticket.findViewById(R.id.tv_upload).performClick();
        settle();
        assertEquals("请上传出票照片", toast());
        // Without a photo the plan stays in state 2.
        assertEquals(2, plan.state);

        UploadTicketResultActivity result = Robolectric.buildActivity(UploadTicketResultActivity.class, extras).setup().get();
        result.findViewById(R.id.tv_ok).performClick();
        settle();
        assertEquals("请输入奖金金额", toast());
        ((EditText) result.findViewById(R.id.et_prize)).setText("50");
        result.findViewById(R.id.tv_ok).performClick();
        settle();
        // A prize entered before the draw is refused, the plan stays in state 2 and the ok button
        // can be pressed again.
        assertEquals("尚未开奖", toast());
        assertEquals(2, plan.state);
        assertTrue(result.findViewById(R.id.tv_ok).isClickable());
    }

    @Test
    public void emptySearchesAndListsShowTheirEmptyViews() {
        ServerState.User owner = user("13800000001", "pw", "1");
        shop(owner, "好运彩票店");
        loginAs(owner);
        SearchActivity members = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        // A name matching no member shows the member-search empty text.
        SearchTest.search((EditText) members.findViewById(R.id.et_search), "没有这个人");
        assertTrue(texts(members).contains("没有找到相关会员"));
        SearchShopActivity shops = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        // A shop number matching no shop shows the shop-search empty text.
        SearchTest.search((EditText) shops.findViewById(R.id.et_search), "999999");
        assertTrue(texts(shops).contains("没有找到相关店铺"));
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        settle();
        assertTrue(texts(messages).contains("暂无消息"));

        // With the token no longer valid, the push screen shows the login toast and leaves the
        // first switch off.
        owner.token = "expired";
        PushChooseActivity push = Robolectric.buildActivity(PushChooseActivity.class).setup().get();
        settle();
        assertEquals("请先登录", toast());
        assertTrue(!push.findViewById(R.id.iv_1).isSelected());
    }
}
