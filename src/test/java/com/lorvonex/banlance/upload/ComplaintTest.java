/*
 * Opens a shop's detail screen as a member and follows the complaint button through both of its
 * choices. One choice calls the owner once the phone permission is granted; the other opens the
 * platform complaint screen. That screen refuses an empty submission, then takes two uploaded
 * images and the typed fields. The test then reads the stored complaint back from the shop's
 * server record, and checks that each image key names a stored file.
 */
package com.lorvonex.banlance.upload;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.complaint.ComplaintActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.lorvonex.banlance.upload.ShopApplicationTest.addCell;
import static com.lorvonex.banlance.upload.ShopApplicationTest.decor;
import static com.lorvonex.banlance.upload.ShopApplicationTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** A member's complaint about a shop, from the shop's account tab. */
public class ComplaintTest extends AppTestBase {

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
        // Idling the main looper lets the choice dialog appear before its texts are read.
        detail.findViewById(R.id.ll_complaint).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("投诉店铺", "联系店主")));
        // First the owner is called, once the phone permission is granted.
        clickText(dialog(), "联系店主");
        grantCallAndExpectDial(detail, "13800000021");

        // The choice dialog is opened a second time for the other choice.
        detail.findViewById(R.id.ll_complaint).performClick();
        shadowOf(getMainLooper()).idle();
        clickText(dialog(), "申请平台介入");
        ComplaintActivity complaint = startedFrom(detail, ComplaintActivity.class);
        // The complaint screen gets the shop id as a string extra.
        assertEquals("" + shop.id, complaint.getIntent().getStringExtra("id"));
        settle();

        clickText(decor(complaint), "提交");
        assertEquals("请输入投诉内容", toast());
        GridView grid = (GridView) complaint.findViewById(R.id.gv_shop_img);
        // Two picked images plus the add cell, which stays last, give a grid of three cells.
        pick(complaint, addCell(grid), 2);
        waitForUploads();
        assertEquals(3, grid.getAdapter().getCount());
        final android.widget.ImageView first = (android.widget.ImageView) ShopApplicationTest.cell(grid, 0).findViewById(R.id.iv_img_upload);
        // The wait ends once the first image is drawn, so the screenshot below includes it.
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
        // The stored images form one comma-separated string of upload keys, two here, and each key
        // must name a file on the server.
        String[] imgs = c.imgs.split(",");
        assertEquals(2, imgs.length);
        for (String key : imgs) assertNotNull(key, server.file(key));
    }
}
