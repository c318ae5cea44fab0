package com.lorvonex.banlance.shop;

import android.content.Intent;
import android.view.View;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.server.ServerState;

import org.robolectric.Robolectric;

/** The shop area's screens: the shop screen's start. */
public abstract class ShopTestBase extends AppTestBase {

    /** The shop's detail screen as a user opens it from the shops tab or the shop search: extra "id". */
    static ShopDetailActivity openShop(ServerState.User u, ServerState.Shop s) {
        // Logs in first so the screen's first requests go out as that user. settle lets those
        // requests finish before returning.
        loginAs(u);
        ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("id", "" + s.id)).setup().get();
        settle();
        return a;
    }

    /** The view with that id in the dialog shown last. */
    static View inDialog(int id) {
        return dialog().findViewById(id);
    }

    /** Clicks the button with that text in the dialog shown last, and lets its calls finish. */
    static void answerDialog(String button) {
        clickText(dialog(), button);
        settle();
    }

    /** A member's shares in the plan, bought for count x partPrice, winning win in all. */
    static ServerState.Share share(ServerState.Plan p, ServerState.User u, int count, double win) {
        // Adds the share straight to the server state. Its amount is count × partPrice; for
        // example, 1 part at 2 is 2. The plan's remainCount drops by count so the two stay
        // consistent. The membership balance is not touched.
        ServerState.Share x = new ServerState.Share();
        x.planId = p.id;
        x.userId = u.id;
        x.count = count;
        x.amount = count * p.partPrice;
        x.winPrice = win;
        // Shares made in one go get near-equal times, so callers shift time when order matters.
        x.time = System.currentTimeMillis();
        state.shares.add(x);
        p.remainCount -= count;
        return x;
    }

    /** The shop screen's account tab, shown. */
    static View accountTab(ShopDetailActivity a) {
        // The account fragment is looked up only after its tab has been clicked. Throws if the
        // fragment is not attached.
        a.findViewById(com.lorvonex.banlance.R.id.tv_tab_account).performClick();
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.lorvonex.banlance.fragment.shopleftfragment.ShopRightFregment) return f.getView();
        }
        throw new AssertionError("no account tab");
    }

    static ServerState.User member() {
        return user("13900000001", "", "0");
    }
}
