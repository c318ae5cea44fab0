/*
 * Walks the two-step shop application and the re-verification after a refusal. The first test goes
 * from the agreement to step 1 and checks its refusals. It then fills in the header, name, intro,
 * address and two image grids, and reads the extras step 1 hands to step 2. The second test starts
 * from a rejected shop on the home tab, resubmits with one new ID photo, and follows the approval
 * to the verified home. The static helpers decor, pick, cell and addCell are shared with the other
 * upload tests.
 */
package com.lorvonex.banlance.upload;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.AgreementActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopActivity;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopPersonInfoActivity;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.server.UploadEndpoints;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import widget.WheelView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop application: step 1 from the agreement, step 2, the platform's review, and their refusals. */
public class ShopApplicationTest extends AppTestBase {
    /** A resident ID number that passes its check. */
    public static final String ID = "11010519491231002X";

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Opens the image source sheet with the view's click and answers the gallery with count images. */
    static void pick(Activity a, View opener, int count) throws Exception {
        // The image source sheet is shown through the main looper, so the looper is idled before
        // the gallery choice is clicked.
        opener.performClick();
        shadowOf(getMainLooper()).idle();
        clickText(dialog(), "在相册中选择");
        pickImages(a, count);
    }

    /** Cell i of an upload grid (item_upload_img), laid out as shown. */
    static View cell(GridView grid, int i) {
        // Requesting layout and running the looper for 50 ms lets the grid rebuild its child views
        // after its adapter changed.
        grid.requestLayout();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid.getChildAt(i);
    }

    /** The grid's add cell (rl_add, last). */
    static View addCell(GridView grid) {
        return cell(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.rl_add);
    }

    @Test
    public void stepOneFromTheAgreementFillsTheShopAndOpensStepTwo() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        loginAs(owner);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        clickText(decor(agreement), "同意店铺认证协议");
        UploadShopActivity step1 = startedFrom(agreement, UploadShopActivity.class);
        settle();
        assertTrue(texts(step1).contains("1/2"));

        // The empty form is refused at the shop name first.
        clickText(decor(step1), "下一步");
        assertEquals("请输入店铺名称", toast());

        pick(step1, step1.findViewById(R.id.rl_choose_header), 1);
        ((EditText) step1.findViewById(R.id.et_shop_name)).setText("鸿运彩票");
        ((EditText) step1.findViewById(R.id.et_shop_desc)).setText("福彩体彩合买");
        // The intro counter shows 6 for the six characters typed.
        assertTrue(texts(step1).contains("6/100"));

        clickText(decor(step1), "请选择店铺地址");
        WheelView province = (WheelView) dialog().findViewById(R.id.id_province);
        WheelView city = (WheelView) dialog().findViewById(R.id.id_city);
        WheelView district = (WheelView) dialog().findViewById(R.id.id_district);
        // Wheel positions 1, 1 and 2 select the area checked below, and step 1 later passes its
        // ids on as "25" and "256".
        province.setCurrentItem(1);
        city.setCurrentItem(1);
        district.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        savePng(dialog(), "upload-city-dialog");
        clickText(dialog(), "确定");
        assertTrue(texts(step1).toString(), texts(step1).contains("浙江 宁波 鄞州区"));

        GridView shopGrid = (GridView) step1.findViewById(R.id.gv_shop_img);
        GridView licenceGrid = (GridView) step1.findViewById(R.id.gv_shop_bussiness);
        pick(step1, addCell(shopGrid), 3);
        pick(step1, addCell(licenceGrid), 1);
        waitForUploads();
        // Three shop images fill their grid, which then shows no add cell, so it counts 3; one
        // licence image plus the add cell counts 2.
        assertEquals(3, shopGrid.getAdapter().getCount());
        assertEquals(2, licenceGrid.getAdapter().getCount());

        // After the first shop image is deleted the count stays 3, now two images and the add
        // cell, and both the preview and step 2 carry two shop images.
        cell(shopGrid, 0).findViewById(R.id.tv_delete).performClick();
        assertEquals(3, shopGrid.getAdapter().getCount());
        cell(shopGrid, 0).findViewById(R.id.rl_img).performClick();
        Intent preview = shadowOf(step1).getNextStartedActivity();
        assertEquals(VpImgActivity.class.getName(), preview.getComponent().getClassName());
        List<String> imgs = preview.getStringArrayListExtra("imgs");
        assertEquals(2, imgs.size());
        // Each preview URL contains "/cos/"; cutting at its index plus 4 drops "/cos" but keeps
        // the next slash, so host/cos/a.png gives /a.png, the stored key.
        for (String url : imgs) assertNotNull(url, server.file(url.substring(url.indexOf("/cos/") + 4)));

        // Back on a filled form asks to confirm, and cancelling keeps step 1 open.
        step1.findViewById(R.id.iv_left_icon).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialogTexts().contains("确定退出"));
        clickText(dialog(), "取消");
        assertTrue(!step1.isFinishing());

        savePng(decor(step1), "upload-shop-step1");
        clickText(decor(step1), "下一步");
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(UploadShopPersonInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("浙江 宁波 鄞州区", next.getStringExtra("cityInfo"));
        assertEquals("25", next.getStringExtra("provinceId"));
        assertEquals("256", next.getStringExtra("cityId"));
        assertNotNull(server.file(next.getStringExtra("headerUrl")));
        assertEquals(2, next.getStringArrayListExtra("shopUrlPics").size());
        assertEquals(1, next.getStringArrayListExtra("businessUrlPics").size());
    }

    @Test
    public void reVerifyFromTheHomeTabGoesToReviewAndTheApprovalShowsTheShop() throws Exception {
        ServerState.User owner = user("13800000002", "pw", "1");
        loginAs(owner);
        ServerState.Shop s = shop(owner, "鸿运彩票");
        // A full record in state 0, then the platform's rejection with a reason, sets up the shop
        // that the home tab offers to re-verify.
        s.state = 0;
        s.area = "浙江 杭州 西湖区";
        s.provinceId = "25";
        s.cityId = "2531";
        s.headImg = "/sunticket/android/h.png";
        s.shopImg = "/sunticket/android/s1.png,/sunticket/android/s2.png";
        s.license = "/sunticket/android/l.png";
        s.userName = "张三";
        s.idCard = ID;
        s.idCardImg = "/sunticket/android/f.png,/sunticket/android/b.png";
        UploadEndpoints.rejectShop(state, owner.id, "营业执照不清晰");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(texts(main).toString(), texts(main).contains("营业执照不清晰"));
        clickText(decor(main), "重新认证");
        UploadShopActivity step1 = startedFrom(main, UploadShopActivity.class);
        settle();
        // Step 1 and step 2 open filled in from the rejected record.
        assertTrue(texts(step1).contains("浙江 杭州 西湖区"));
        clickText(decor(step1), "下一步");
        UploadShopPersonInfoActivity step2 = startedFrom(step1, UploadShopPersonInfoActivity.class);
        settle();
        assertEquals("张三", ((EditText) step2.findViewById(R.id.et_person_name)).getText().toString());

        // Only the ID front is replaced, so the stored pair keeps its old back path and gets a
        // newly uploaded front.
        pick(step2, step2.findViewById(R.id.iv_zheng), 1);
        waitForUploads();
        ((EditText) step2.findViewById(R.id.et_phone)).setText("13900001111");
        clickText(decor(step2), "提交");
        settle();
        assertEquals("提交认证成功", toast());
        // Submitting closes both steps, leaves the shop in state 0 for review and stores the new
        // phone.
        assertTrue(step2.isFinishing() && step1.isFinishing());
        String[] card = s.idCardImg.split(",");
        assertEquals("/sunticket/android/b.png", card[1]);
        assertNotNull(server.file(card[0]));
        assertEquals(0, s.state);
        assertEquals("13900001111", s.tel);
        assertTrue(texts(main).toString(), texts(main).contains("店铺认证审核中，请耐心等待"));

        // After the approval, a freshly built main screen shows the shop and no review notice.
        UploadEndpoints.approveShop(state, owner.id);
        main.finish();
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        List<String> home = texts(reopened);
        assertTrue(home.toString(), home.contains("鸿运彩票") && !home.contains("店铺认证审核中，请耐心等待"));
        savePng(decor(reopened), "upload-home-verified");
    }
}
