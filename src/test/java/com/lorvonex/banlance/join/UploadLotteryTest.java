/*
 * Walks an owner through starting a plan on the upload screen, covering the image grid, the links
 * and the share and amount inputs with their per-share display. It also covers each refusal toast
 * and the leave dialog before a valid submit. open and tapCell are also used by the ticket test,
 * and addImages combines tapCell with the base helpers that answer the picker and wait for
 * uploads. After the submit, the test reads the server's plan list and messages to check the
 * stored plan and the member's notice. It then checks the success screen and the home list.
 */
package com.lorvonex.banlance.join;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.JoinSuccessActivity;
import com.lorvonex.banlance.activity.VpImgActivity;
import com.lorvonex.banlance.activity.WebViewActivity;
import com.lorvonex.banlance.activity.uploadlottery.UploadLotteryActivity;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: an owner starts a plan (UploadLotteryActivity). */
public class UploadLotteryTest extends AppTestBase {

    /**
     * Builds the screen for the lottery id passed as the lotteryId extra and lets its startup
     * loads settle.
     */
    static UploadLotteryActivity open(String lotteryId) {
        UploadLotteryActivity a = Robolectric.buildActivity(UploadLotteryActivity.class,
                new Intent().putExtra("lotteryId", lotteryId)).setup().get();
        settle();
        return a;
    }

    /** Taps a grid cell's view: the add tile, an image (preview) or its delete text. */
    static void tapCell(GridView grid, int position, int id) {
        // Measures at the grid's own width and up to 800 px tall, then lays it out so its cells
        // exist as children; getChildAt counts only laid-out children, so position equals the
        // adapter position only while cell 0 is the first shown.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getTop() + grid.getMeasuredHeight());
        grid.getChildAt(position).findViewById(id).performClick();
        // settle lets whatever the tap started, a dialog, a removal or an activity start, run
        // before the caller checks it.
        settle();
    }

    /** The add tile, then "在相册中选择" on the sheet, then the gallery's answer. */
    static void addImages(Activity a, GridView grid, int count) throws Exception {
        // The add tile is expected to be the grid's last cell.
        tapCell(grid, grid.getAdapter().getCount() - 1, R.id.rl_add);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "在相册中选择");
        // The answered picker makes the screen upload the images; waitForUploads holds until they
        // finish so the grid and its keys are final.
        pickImages(a, count);
        waitForUploads();
    }

    @Test
    public void ownerStartsAPlan() throws Exception {
        ServerState.User owner = user("13800000001", "pw", "1");
        ServerState.Shop shop = shop(owner, "好运彩票店");
        ServerState.User fan = user("13900000002", "pw", "0");
        member(shop, fan, 100);
        View home = TicketAndResultTest.home(owner);
        UploadLotteryActivity a = open("1");
        View root = a.getWindow().getDecorView();
        String issue = ((TextView) a.findViewById(R.id.tv_qishu)).getText().toString();
        // The issue number is filled in on open as seven digits followed by 期, and is kept to
        // compare with the stored plan.
        assertTrue(issue, issue.matches("\\d{7}期"));

        GridView grid = (GridView) a.findViewById(R.id.gv_img);
        addImages(a, grid, 2);
        // Two images plus the add tile make three cells; deleting cell 0 leaves one image and the
        // tile.
        assertEquals(3, grid.getAdapter().getCount());
        tapCell(grid, 0, R.id.tv_delete);
        assertEquals(2, grid.getAdapter().getCount());
        tapCell(grid, 0, R.id.rl_img);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(VpImgActivity.class.getName(), preview.getComponent().getClassName());
        // The viewer receives full image URLs under the storage host's sunticket/android path.
        String img = ((ArrayList<?>) preview.getSerializableExtra("imgs")).get(0).toString();
        assertTrue(img, img.startsWith(AppConstants.COS_HOST + "/sunticket/android/"));

        clickText(root, "历史开奖");
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), history.getComponent().getClassName());
        // The history link appends the lottery id given to open.
        assertEquals(AppConstants.HISTORY_DATA_URL + "1", history.getStringExtra("url"));
        clickText(root, "《店铺发起协议》");
        assertEquals(AppConstants.SHOP_AUTH_AGREEMENT_URL, shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // Picking 20份 fills the count box and marks that choice selected.
        clickText(root, "20份");
        assertEquals("20", ((EditText) a.findViewById(R.id.et_count)).getText().toString());
        assertTrue(a.findViewById(R.id.tv_20).isSelected());
        ((EditText) a.findViewById(R.id.et_prize)).setText(".");
        // An amount that does not parse gives 0元/份 with no decimals.
        assertEquals("0元/份", ((TextView) a.findViewById(R.id.tv_prize_one)).getText().toString());
        ((EditText) a.findViewById(R.id.et_prize)).setText("100");
        // With a number the line shows amount over count to two decimals: 100 / 20 = 5.00.
        assertEquals("5.00元/份", ((TextView) a.findViewById(R.id.tv_prize_one)).getText().toString());
        ((EditText) a.findViewById(R.id.et_count)).setText("0");
        // A zero count also shows 0元/份 rather than dividing by zero.
        assertEquals("0元/份", ((TextView) a.findViewById(R.id.tv_prize_one)).getText().toString());
        clickText(root, "20份");
        // Checks run in the order numbers, amount, agreement; each refused tap toasts one message,
        // and the fields are fixed one at a time to reach the next check.
        clickText(root, "发起");
        assertEquals("请输入参与的号码", toast());
        ((EditText) a.findViewById(R.id.et_info)).setText("01 05 12 18 22 30 + 09");
        ((EditText) a.findViewById(R.id.et_prize)).setText(".");
        clickText(root, "发起");
        assertEquals("请输入参与号码总金额", toast());
        ((EditText) a.findViewById(R.id.et_prize)).setText("100");
        // The agreement starts accepted; this tap clears it and the second tap below restores it.
        a.findViewById(R.id.iv_choose_agreement).performClick();
        clickText(root, "发起");
        assertEquals("请同意店铺发起协议", toast());
        a.findViewById(R.id.iv_choose_agreement).performClick();
        // None of the refused taps created a plan on the server.
        assertTrue(state.plans.isEmpty());

        // Back from the title bar asks for confirmation; cancelling keeps the screen open with its
        // inputs.
        a.findViewById(R.id.iv_left_icon).performClick();
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确定退出"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertFalse(a.isFinishing());
        savePng(root, "upload-lottery");

        // With every field valid, one plan is created.
        clickText(root, "发起");
        settle();
        assertEquals(1, state.plans.size());
        ServerState.Plan plan = state.plans.get(0);
        assertEquals(shop.id, plan.shopId);
        assertEquals(issue, plan.lotteryDate + "期");
        assertEquals(20, plan.partCount);
        // The stored share price is amount over count: 100 / 20 = 5.0.
        assertEquals(5.0, plan.partPrice, 0);
        assertEquals(0, plan.state);
        assertEquals("01 05 12 18 22 30 + 09", plan.prediction);
        // Only one image survived the delete, so the stored key list has no comma and names one
        // stored file.
        assertFalse(plan.predictionImg.contains(","));
        assertNotNull(server.file(plan.predictionImg));
        // The shop's one member gets the only message.
        assertEquals(1, state.messages.size());
        assertEquals(fan.id, state.messages.get(0).userId);
        assertTrue(a.isFinishing());
        JoinSuccessActivity success = startedFrom(a, JoinSuccessActivity.class);
        // The success screen gets the new plan's id as a string under joinid.
        assertEquals("" + plan.id, success.getIntent().getStringExtra("joinid"));
        assertTrue(texts(success).contains("发起成功"));
        assertTrue(texts(home).toString(), texts(home).contains("双色球 第" + plan.lotteryDate + "期"));
    }
}
