package com.lorvonex.banlance.upload;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.IdentifyPersonActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.complaint.ComplaintActivity;
import com.lorvonex.banlance.activity.searchshop.SearchShopActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lorvonex.banlance.upload.ShopApplicationTest.addCell;
import static com.lorvonex.banlance.upload.ShopApplicationTest.decor;
import static com.lorvonex.banlance.upload.ShopApplicationTest.dialog;
import static com.lorvonex.banlance.upload.ShopApplicationTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** A member's complaint about a shop, and the identity check that the shop search asks for before a join. */
public class ComplaintAndIdentityTest extends AppTestBase {

    @Test
    public void complainAboutAShopFromItsAccountPage() throws Exception {
        ServerState.User owner = user("13800000021", "pw", "1");
        ServerState.Shop shop = shop(owner, "鸿运彩票");
        ServerState.User member = user("13800000022", "pw", "0");
        member(shop, member, 50);
        loginAs(member);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("id", "" + shop.id)).setup().get();
        settle();
        detail.findViewById(R.id.ll_complaint).performClick();
        shadowOf(getMainLooper()).idle();
        clickText(dialog(), "申请平台介入");
        ComplaintActivity complaint = startedFrom(detail, ComplaintActivity.class);
        settle();

        clickText(decor(complaint), "提交");
        assertEquals("请输入投诉内容", toast());
        GridView grid = (GridView) complaint.findViewById(R.id.gv_shop_img);
        pick(complaint, addCell(grid), 2);
        waitForUploads();
        assertEquals(3, grid.getAdapter().getCount());
        final android.widget.ImageView first = (android.widget.ImageView) ShopApplicationTest.cell(grid, 0).findViewById(R.id.iv_img_upload);
        waitUntil(() -> first.getDrawable() != null);
        ((EditText) complaint.findViewById(R.id.et_intro)).setText("中奖后迟迟不兑付");
        ((EditText) complaint.findViewById(R.id.et_name)).setText("王五");
        ((EditText) complaint.findViewById(R.id.et_phone)).setText("13800000022");
        savePng(decor(complaint), "upload-complaint");
        clickText(decor(complaint), "提交");
        settle();

        assertEquals("店铺投诉成功", toast());
        assertTrue(complaint.isFinishing());
        assertEquals(1, shop.complaints.size());
        ServerState.Complaint c = shop.complaints.get(0);
        assertEquals("中奖后迟迟不兑付", c.content);
        assertEquals(member.id, c.userId);
        String[] imgs = c.imgs.split(",");
        assertEquals(2, imgs.length);
        for (String key : imgs) assertNotNull(key, server.file(key));
    }

    @Test
    public void identityAskedByTheShopSearchThenTheJoinGoesThrough() throws Exception {
        ServerState.User owner = user("13800000023", "pw", "1");
        ServerState.Shop shop = shop(owner, "鸿运彩票");
        ServerState.User member = user("13800000024", "pw", "0");
        loginAs(member);
        SearchShopActivity search = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        settle();
        EditText input = (EditText) search.findViewById(R.id.et_search);
        input.setText(shop.shopNum);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        clickText(decor(search), "加入");
        assertTrue(dialogTexts().contains("加入店铺,请先认证身份信息"));
        clickText(dialog(), "去认证");
        IdentifyPersonActivity identify = startedFrom(search, IdentifyPersonActivity.class);

        ((EditText) identify.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) identify.findViewById(R.id.et_card_num)).setText("110105194912310021");
        clickText(decor(identify), "确定");
        settle();
        assertEquals("请输入正确的身份证号", toast());
        assertEquals("", member.idNumber);

        ((EditText) identify.findViewById(R.id.et_card_num)).setText(ShopApplicationTest.ID);
        savePng(decor(identify), "upload-identify");
        clickText(decor(identify), "确定");
        settle();
        assertEquals("身份证信息认证成功", toast());
        assertTrue(identify.isFinishing());
        assertEquals("赵六", member.authName);
        assertEquals(ShopApplicationTest.ID, member.idNumber);
        assertTrue(UserUtils.isAuth());

        assertNull(state.membership(member.id, shop.id));
        clickText(decor(search), "加入");
        settle();
        assertEquals("加入成功", toast());
        assertNotNull(state.membership(member.id, shop.id));
    }
}
