/*
 * Edits the member profile from the me tab and the owner's shop from its menu item. It then checks
 * the saved server fields and that the main screen shows the new values. Each screen uploads one
 * picked image before saving. The shop edit screen is also checked on Back, both with and without
 * unsaved changes.
 */
package com.lorvonex.banlance.upload;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.updateshop.UpdateShopActivity;
import com.lorvonex.banlance.activity.uploadpersoninfo.UploadPersonInfoActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static com.lorvonex.banlance.upload.ShopApplicationTest.decor;
import static com.lorvonex.banlance.upload.ShopApplicationTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile from the me tab and the owner's shop from "我的店铺", and what those screens refuse. */
public class ProfileAndShopEditTest extends AppTestBase {

    @Test
    public void editProfileFromTheMeTab() throws Exception {
        ServerState.User member = user("13800000011", "pw", "0");
        loginAs(member);
        // These are set after login but before the screens open, so the edit screen loads the
        // verified name checked at the end.
        member.authName = "李四";
        member.idNumber = ShopApplicationTest.ID;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        clickText(decor(main), "个人信息");
        UploadPersonInfoActivity edit = startedFrom(main, UploadPersonInfoActivity.class);
        settle();
        // The default nickname ends in the last four digits of the phone number.
        assertEquals("用户0011", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());

        pick(edit, edit.findViewById(R.id.civ_header), 1);
        waitForUploads();
        ((EditText) edit.findViewById(R.id.et_name)).setText("小明");
        ((EditText) edit.findViewById(R.id.et_info)).setText("逢赛必中");
        // Confirming the birthday wheel without turning it keeps the current year and month, so
        // the check below builds the expected text from today's date, a March date giving the
        // month as 03.
        edit.findViewById(R.id.tv_birth).performClick();
        PopupWindow birth = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(birth.getContentView(), "确定");
        clickText(decor(edit), "请选择性别");
        // Choosing this option is saved as sex "2".
        clickText(dialog(), "女");
        savePng(decor(edit), "upload-profile");
        clickText(decor(edit), "保存");
        settle();

        assertEquals("信息提交成功", toast());
        assertTrue(edit.isFinishing());
        Calendar now = Calendar.getInstance();
        assertEquals(String.format("%d年%02d月", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), member.birthday);
        assertEquals("2", member.sex);
        assertEquals("逢赛必中", member.signature);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.et_true_name)).getText().toString());
        assertNotNull(server.file(member.headImg));
        assertTrue(texts(main).toString(), texts(main).contains("小明"));
    }

    @Test
    public void editMyShopAndTheHomeHeaderShowsIt() throws Exception {
        ServerState.User owner = user("13800000012", "pw", "1");
        loginAs(owner);
        ServerState.Shop shop = shop(owner, "鸿运彩票");
        shop.headImg = "/sunticket/android/h.png";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View myShop = main.findViewById(R.id.item_me_shop);

        myShop.performClick();
        UpdateShopActivity edit = startedFrom(main, UpdateShopActivity.class);
        settle();
        assertEquals("鸿运彩票的简介", ((EditText) edit.findViewById(R.id.et_shop_desc)).getText().toString());
        // With nothing changed, Back finishes at once without asking.
        edit.findViewById(R.id.iv_left_icon).performClick();
        assertTrue("unchanged: Back leaves at once", edit.isFinishing());

        myShop.performClick();
        edit = startedFrom(main, UpdateShopActivity.class);
        settle();
        ((EditText) edit.findViewById(R.id.et_shop_desc)).setText("新店开张，欢迎合买");
        // The counter counts characters: the new intro is nine characters long, its comma
        // included.
        assertTrue(texts(edit).contains("9/100"));
        // With an unsaved change, Back asks first, and cancelling keeps the screen open.
        edit.findViewById(R.id.iv_left_icon).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialogTexts().contains("确定退出"));
        clickText(dialog(), "取消");
        assertFalse(edit.isFinishing());

        pick(edit, edit.findViewById(R.id.rl_choose_header), 1);
        waitForUploads();
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13700001234");
        // One tap on the public toggle leaves the shop's telPublic at 0 after saving.
        edit.findViewById(R.id.iv_public).performClick();
        savePng(decor(edit), "upload-update-shop");
        clickText(decor(edit), "保存");
        settle();

        assertEquals("修改店铺信息成功", toast());
        assertTrue(edit.isFinishing());
        assertEquals("新店开张，欢迎合买", shop.intro);
        assertEquals("13700001234", shop.tel);
        assertEquals(0, shop.telPublic);
        // The saved header must sit under the upload prefix and name a stored file.
        assertTrue(shop.headImg.startsWith("/sunticket/android/") && server.file(shop.headImg) != null);
        assertTrue(texts(main).toString(), texts(main).contains("新店开张，欢迎合买"));
    }
}
