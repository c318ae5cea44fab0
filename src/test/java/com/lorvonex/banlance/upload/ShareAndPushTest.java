/*
 * Covers the owner's share card and the routing of push notification taps. The share test opens
 * the card from the main screen and shows that the chat buttons leave it open. It shows that
 * saving first asks for storage permission and writes nothing. After the grant, the card is saved
 * as a new gallery row whose bytes decode to an image as wide as the card. The push test sends
 * taps through tap, which calls the push library's registered click handler, and checks which
 * screen each type starts for a member and for a logged-out user.
 */
package com.lorvonex.banlance.upload;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.ShareUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share card of "推荐店铺" and the taps on push notifications. */
public class ShareAndPushTest extends AppTestBase {

    @Test
    public void shareCardsOfMyShopAndOfAPublishedPlan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerState.User owner = user("13800000031", "pw", "1");
        ServerState.Shop shop = shop(owner, "鸿运彩票");
        loginAs(owner);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        clickText(main.findViewById(R.id.item_share_shop), "推荐店铺");
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("编号：" + shop.shopNum));
        // WeChat is not installed: the share fails and the card stays.
        clickText(dialog(), "微信好友");
        clickText(dialog(), "朋友圈");
        assertTrue(ShareUtils.buttomDialogView.isShowing());
        clickText(dialog(), "保存图片");
        // The first save only asks for permissions, with storage write second among those
        // requested, and inserts nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's gallery: the media provider, and the file of its first new row.
        ProviderInfo media = new ProviderInfo();
        // Creating the fake media provider under the media authority gives the resolver a gallery
        // to insert into. The stream registered for row 1 catches the saved file's bytes.
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(media);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), file);
        clickText(dialog(), "保存图片");
        assertEquals("图片已保存", toast());
        // A successful save closes the card.
        assertFalse(ShareUtils.buttomDialogView.isShowing());
        try (Cursor saved = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, saved.getCount());
            saved.moveToFirst();
            assertEquals(1, saved.getLong(saved.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            assertTrue(saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)).startsWith("share_"));
        }
        // The saved bytes must decode to a bitmap exactly as wide as the card's info view.
        Bitmap image = BitmapFactory.decodeByteArray(file.toByteArray(), 0, file.size());
        assertEquals(dialog().findViewById(R.id.ll_share_info).getWidth(), image.getWidth());
    }

    /** Delivers a notification tap with these extras (none for a null), as the push service would, and returns what it started. */
    static Intent tap(String type, String typeId) {
        UMessage msg = new UMessage();
        // Only non-null arguments become extras, so tap(null, null) sends a message with none.
        if (type != null) msg.extra.put("type", type);
        if (typeId != null) msg.extra.put("typeId", typeId);
        Application app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
        // The result is null when the handler started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushTapsOpenThePlanTheTabsAndTheShopOrTheLoginEntry() throws Exception {
        ServerState.User owner = user("13800000032", "pw", "1");
        ServerState.Shop shop = shop(owner, "鸿运彩票");
        ServerState.Plan plan = plan(shop, 3, 10, 2, 5);
        ServerState.User member = user("13800000033", "pw", "0");
        member(shop, member, 20);
        loginAs(member);

        // Type "2" with a plan id opens that plan's join details and passes the id on.
        Intent intent = tap("2", "" + plan.id);
        assertEquals(JoinDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("" + plan.id, intent.getStringExtra("id"));

        // Types "3" and "5" open the main screen, on tabs 0 and 1 respectively.
        intent = tap("3", null);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());

        intent = tap("5", null);
        MainActivity lobby = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        assertEquals(1, ((ViewPager) lobby.findViewById(R.id.vp_main)).getCurrentItem());

        // Type "4" with a shop id opens that shop's detail screen.
        intent = tap("4", "" + shop.id);
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        ShopDetailActivity shopPage = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        settle();
        assertTrue(texts(shopPage).toString(), texts(shopPage).contains("鸿运彩票"));

        // A tap without a type starts nothing.
        assertNull(tap(null, null));

        // After logout, even a plan tap leads to the login entry.
        UserUtils.logout();
        assertEquals(LoginMainActivity.class.getName(), tap("2", "" + plan.id).getComponent().getClassName());
    }
}
