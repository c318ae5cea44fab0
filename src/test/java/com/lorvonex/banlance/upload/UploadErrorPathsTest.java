/*
 * Checks the refusals of step 2, step 1, the shop edit and the profile screens, one field at a
 * time, in the order each screen checks them. It also checks that refused saves leave the server
 * record unchanged. It shows how step 2 reports the server's refusal for a shop under review. It
 * shows how both application steps behave with a token the server no longer accepts, until a new
 * login. stepTwo builds step 2 directly with the extras step 1 would send, and type fills a text
 * field by id.
 */
package com.lorvonex.banlance.upload;

import android.content.Intent;
import android.widget.EditText;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.updateshop.UpdateShopActivity;
import com.lorvonex.banlance.activity.uploadpersoninfo.UploadPersonInfoActivity;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopActivity;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopPersonInfoActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static com.lorvonex.banlance.upload.ShopApplicationTest.decor;
import static com.lorvonex.banlance.upload.ShopApplicationTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What the upload screens refuse, and how they show the server's refusals and failed uploads. */
public class UploadErrorPathsTest extends AppTestBase {

    /** Step 2 as step 1 opens it (UploadShopActivity's "下一步" extras). */
    static UploadShopPersonInfoActivity stepTwo() {
        // The extras match what step 1 passes on: name, intro, area text and ids, the header path,
        // and one-path lists of shop and licence images.
        Intent intent = new Intent().putExtra("et_shop_name", "鸿运彩票").putExtra("et_shop_desc", "福彩体彩合买")
                .putExtra("cityInfo", "北京 北京 朝阳区").putExtra("provinceId", "1").putExtra("cityId", "11")
                .putExtra("headerUrl", "/sunticket/android/h.png")
                .putExtra("shopUrlPics", new ArrayList<>(Arrays.asList("/sunticket/android/s.png")))
                .putExtra("businessUrlPics", new ArrayList<>(Arrays.asList("/sunticket/android/l.png")));
        UploadShopPersonInfoActivity step2 = Robolectric.buildActivity(UploadShopPersonInfoActivity.class, intent).setup().get();
        settle();
        return step2;
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void stepTwoRefusesBadFieldsAndShowsTheServersRefusal() throws Exception {
        ServerState.User owner = user("13800000041", "pw", "1");
        loginAs(owner);
        ServerState.Shop pending = shop(owner, "鸿运彩票");
        pending.state = 0;
        // The owner's shop is already in state 0 when step 2 submits.
        UploadShopPersonInfoActivity step2 = stepTwo();

        // A seven-digit phone is refused first.
        type(step2, R.id.et_phone, "1380000");
        clickText(decor(step2), "提交");
        assertEquals("请输入正确的手机号码", toast());
        type(step2, R.id.et_phone, "13800000041");
        // This card number differs from ID only in its last character, and it is refused.
        type(step2, R.id.et_person_card, "110105194912310021");
        clickText(decor(step2), "提交");
        assertEquals("请输入正确的身份证号", toast());
        type(step2, R.id.et_person_card, ShopApplicationTest.ID);
        // With phone, card and name valid, the missing front ID photo is refused next.
        type(step2, R.id.et_person_name, "张三");
        clickText(decor(step2), "提交");
        assertEquals("请上传身份证正面照片", toast());

        pick(step2, step2.findViewById(R.id.iv_zheng), 1);
        pick(step2, step2.findViewById(R.id.iv_fan), 1);
        waitForUploads();
        clickText(decor(step2), "提交");
        // The server's refusal is shown as a toast; step 2 stays open and the shop's ID card field
        // is not written.
        settle();
        assertEquals("店铺认证审核中", toast());
        assertFalse(step2.isFinishing());
        assertEquals("", pending.idCard);
    }

    /** Without upload credentials a pick reloads them instead of uploading; a new login brings good ones. */
    @Test
    public void anExpiredSessionUploadsNothingUntilTheUserLogsInAgain() throws Exception {
        ServerState.User owner = user("13800000042", "pw", "1");
        loginAs(owner);
        // Replacing the token after login leaves the app holding one that the server no longer
        // matches.
        owner.token = "expired";
        UploadShopActivity step1 = Robolectric.buildActivity(UploadShopActivity.class).setup().get();
        settle();
        pick(step1, step1.findViewById(R.id.rl_choose_header), 1);
        waitForUploads();
        // The pick only toasts that upload resources are loading and leaves the loading overlay
        // hidden.
        assertEquals("加载上传图片资源中...", toast());
        assertEquals(android.view.View.GONE, step1.findViewById(R.id.fl_loading).getVisibility());

        UploadShopPersonInfoActivity step2 = stepTwo();
        pick(step2, step2.findViewById(R.id.iv_zheng), 1);
        waitForUploads();
        assertEquals("加载上传图片资源中...", toast());
        assertEquals(android.view.View.GONE, step2.findViewById(R.id.fl_loading).getVisibility());

        owner.token = "token-again";
        loginAs(owner);
        // The first pick after the new login reloads the upload credentials, which settle lets
        // finish; the second pick then uploads the header.
        pick(step1, step1.findViewById(R.id.rl_choose_header), 1);
        settle();
        pick(step1, step1.findViewById(R.id.rl_choose_header), 1);
        waitForUploads();
        type(step1, R.id.et_shop_name, "鸿运彩票");
        type(step1, R.id.et_shop_desc, "福彩体彩合买");
        // The city is set through the screen's callback instead of the wheel dialog.
        step1.onCityPicked("北京", "北京", "1", "11", "朝阳区");
        clickText(decor(step1), "下一步");
        // The refusal comes at the shop photos, and step 1 checks the header just before them, so
        // the header upload was accepted.
        assertEquals("请上传店铺照片", toast());
    }

    @Test
    public void shopEditRefusesAnEmptyIntroAndABadPhone() throws Exception {
        ServerState.User owner = user("13800000043", "pw", "1");
        loginAs(owner);
        shop(owner, "鸿运彩票");
        UserUtils.setHeadImg("/sunticket/android/h.png");
        UpdateShopActivity edit = Robolectric.buildActivity(UpdateShopActivity.class).setup().get();
        settle();
        clickText(decor(edit), "保存");
        assertEquals("请输入店铺简介", toast());
        type(edit, R.id.et_shop_desc, "新店开张");
        type(edit, R.id.et_phone, "12345");
        clickText(decor(edit), "保存");
        assertEquals("请输入正确的手机号码", toast());
        // Both refused saves leave the server's intro at the value shop() gave it.
        assertEquals("鸿运彩票的简介", state.shopOf(owner.id).intro);
    }

    @Test
    public void stepOneAndTheProfileRefuseMissingFields() throws Exception {
        ServerState.User member = user("13800000044", "pw", "0");
        loginAs(member);
        UploadShopActivity step1 = Robolectric.buildActivity(UploadShopActivity.class).setup().get();
        settle();
        type(step1, R.id.et_shop_name, "鸿运彩票");
        // Step 1 checks name, intro, address and header in that order, and each refusal here names
        // the next missing field.
        clickText(decor(step1), "下一步");
        assertEquals("请输入店铺简介", toast());
        type(step1, R.id.et_shop_desc, "福彩体彩合买");
        clickText(decor(step1), "下一步");
        assertEquals("请选择店铺地址", toast());
        step1.onCityPicked("北京", "北京", "1", "11", "朝阳区");
        clickText(decor(step1), "下一步");
        assertEquals("请上传店铺头像", toast());

        UploadPersonInfoActivity profile = Robolectric.buildActivity(UploadPersonInfoActivity.class).setup().get();
        settle();
        type(profile, R.id.et_name, "小明");
        type(profile, R.id.et_info, "逢赛必中");
        type(profile, R.id.et_true_name, "李四");
        type(profile, R.id.et_person_card, "110105194912310021");
        // The profile refuses the bad card number first, and once the card is valid it requires a
        // birthday.
        clickText(decor(profile), "保存");
        assertEquals("请输入正确的身份证号", toast());
        type(profile, R.id.et_person_card, ShopApplicationTest.ID);
        clickText(decor(profile), "保存");
        assertEquals("请选择生日", toast());
        // The refused saves leave the signature as it was.
        assertEquals("", member.signature);
    }
}
