/*
 * Covers the page shown after a plan is started or joined. The kind comes in the "type" extra,
 * "upload" for an owner who started a plan and "join" for a member, and the shop and plan ids come
 * as string extras. The tests check the page's texts, the share card and where each button leads.
 */
package com.lorvonex.banlance.join;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.uploadlottery.UploadLotteryActivity;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: the page after a plan is started or joined (JoinSuccessActivity). */
public class JoinSuccessTest extends AppTestBase {

    static JoinSuccessActivity open(String type, ServerState.Plan plan) {
        JoinSuccessActivity a = Robolectric.buildActivity(JoinSuccessActivity.class, new Intent().putExtra("type", type)
                .putExtra("shopid", "" + plan.shopId).putExtra("joinid", "" + plan.id)).setup().get();
        settle();
        return a;
    }

    @Test
    public void ownerInvitesFriendsThenStartsAnotherPlan() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Plan plan = plan(shop(owner, "好运彩票店"), 2, 10, 2, 0);
        loginAs(owner);
        JoinSuccessActivity a = open("upload", plan);
        View root = a.getWindow().getDecorView();
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList("发起成功", "赶快邀请好友来参与吧", "继续发起", "完成")));
        savePng(root, "join-success");
        clickText(root, "邀请好友");
        settle();
        // A plan created with lottery 2 shows as 福彩3D, and the card carries the shop's name.
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("好运彩票店", "福彩3D 2026142期 参与方案")));
        final ImageView code = (ImageView) dialog().findViewById(R.id.iv_img);
        // The card's code image is set later, so the picture is saved only once its drawable
        // exists.
        waitUntil(() -> code.getDrawable() != null);
        savePng(dialog(), "join-share-card");
        // The share dialog is dismissed so that the next dialog() call finds the lottery picker.
        ShadowDialog.getLatestDialog().dismiss();

        clickText(root, "继续发起");
        clickText(dialog(), "排列三");
        assertTrue(a.isFinishing());
        UploadLotteryActivity next = startedFrom(a, UploadLotteryActivity.class);
        // Picking 排列三 finishes this page and passes lotteryId "4" to the upload screen.
        assertEquals("4", next.getIntent().getStringExtra("lotteryId"));
    }

    @Test
    public void memberContinuesOrFinishes() {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Plan plan = plan(shop(owner, "好运彩票店"), 1, 10, 2, 0);
        loginAs(user("13900000002", "pw", "0"));
        JoinSuccessActivity a = open("join", plan);
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList("参与成功", "邀请更多好友参与可提高成功率")));
        clickText(a.getWindow().getDecorView(), "继续参与");
        assertTrue(a.isFinishing());
        // A second page is opened because the first one is already finishing after its button was
        // pressed.
        JoinSuccessActivity b = open("join", plan);
        clickText(b.getWindow().getDecorView(), "完成");
        assertTrue(b.isFinishing());
    }
}
