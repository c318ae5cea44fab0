/*
 * Checks joining a shop and leaving it. page finds the view of a fragment by its class, and
 * titleRight and accountRow read the join/leave labels from the title bar and the account tab. The
 * first test joins with an identity already set and checks both labels, the member count and
 * MainActivity's shops tab. It then leaves through the confirm dialog and checks everything goes
 * back. The second test joins without an identity and checks that it is sent to identity
 * verification instead.
 */
package com.lorvonex.banlance.shop;

import android.view.View;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.IdentifyPersonActivity;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.fragment.shopleftfragment.ShopLeftFregment;
import com.lorvonex.banlance.fragment.shopleftfragment.ShopRightFregment;
import com.lorvonex.banlance.fragment.vipshop.ShopFregment;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining a shop and leaving it, from the shop detail screen's title bar and account tab; the shops tab follows. */
public class MembershipTest extends ShopTestBase {

    /**
     * Returns the view of the first fragment of the given class; if the activity holds no such
     * fragment, the test fails with an AssertionError naming the class.
     */
    static View page(ShopDetailActivity a, Class<?> cls) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + cls);
    }

    static String titleRight(ShopDetailActivity a) {
        return ((TextView) page(a, ShopLeftFregment.class).findViewById(R.id.tv_title_right)).getText().toString();
    }

    static String accountRow(ShopDetailActivity a) {
        return ((TextView) page(a, ShopRightFregment.class).findViewById(R.id.tv_remove_shop)).getText().toString();
    }

    @Test
    public void memberJoinsFromTheTitleBarAndLeavesFromTheAccountTab() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        u.authName = "张三";
        u.idNumber = "110101199001011234";
        // The identity is set both on the server user and locally through UserUtils;
        // joiningNeedsAVerifiedIdentity sets neither and is asked to verify.
        UserUtils.setPersonInfo(u.authName, u.idNumber);
        loginAs(u);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View shops = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ShopFregment) shops = f.getView();
        // The same shops view is read again after the join and after leaving, so the main screen's
        // list must update itself without being rebuilt.
        assertFalse(texts(shops).contains("福星彩票"));
        ShopDetailActivity a = openShop(u, s);
        assertEquals("加入店铺", titleRight(a));
        assertEquals("加入店铺", accountRow(a));

        page(a, ShopLeftFregment.class).findViewById(R.id.tv_title_right).performClick();
        settle();
        assertEquals("加入成功", toast());
        assertNotNull(state.membership(u.id, s.id));
        assertEquals("退出店铺", titleRight(a));
        assertEquals("退出店铺", accountRow(a));
        assertTrue(texts(page(a, ShopLeftFregment.class)).contains("本店会员：1人"));
        // Joining adds the shop to the shops tab, and the member count becomes "本店会员：1人" (members:
        // 1).
        assertTrue(texts(shops).toString(), texts(shops).contains("福星彩票"));

        a.findViewById(R.id.tv_tab_account).performClick();
        savePng(a.getWindow().getDecorView(), "shop-account-tab");
        page(a, ShopRightFregment.class).findViewById(R.id.ll_remove_shop).performClick();
        settle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确定要退出该店铺吗？"));
        // Leaving needs the confirm dialog answered with "退出"; afterwards the membership is gone
        // and both labels read "加入店铺" (join shop) again.
        answerDialog("退出");
        assertEquals("退出店铺成功", toast());
        assertNull(state.membership(u.id, s.id));
        assertEquals("加入店铺", titleRight(a));
        assertEquals("加入店铺", accountRow(a));
        assertFalse(texts(shops).contains("福星彩票"));
    }

    @Test
    public void joiningNeedsAVerifiedIdentity() throws Exception {
        ServerState.Shop s = shop(owner(), "福星彩票");
        ServerState.User u = member();
        ShopDetailActivity a = openShop(u, s);
        page(a, ShopLeftFregment.class).findViewById(R.id.tv_title_right).performClick();
        settle();
        // Without an identity the join request is not sent: the dialog offers verification, and
        // answering "去认证" starts IdentifyPersonActivity with no membership created.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("加入店铺,请先认证身份信息"));
        answerDialog("去认证");
        startedFrom(a, IdentifyPersonActivity.class);
        assertNull(state.membership(u.id, s.id));
    }
}
