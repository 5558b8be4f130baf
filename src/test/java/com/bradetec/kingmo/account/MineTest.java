/*
 * Exercises the Mine page reached from the home page's avatar area, the member card page, logout
 * from settings, video history, and the account page opened through UmengCustomClickHelper. Most
 * tests start logged in through AccountRun.loggedIn and read values the MallServer serves for
 * member 6001, such as 1200 points, a balance of 88.50 and 3 coupons. Tests that change what is
 * served edit server.store() before the page is opened. Ui.aMinuteLater then moves time past the
 * app's keeping of earlier answers, so the app fetches again. Views are found by id, except the
 * history list, which find locates by type.
 */
package com.bradetec.kingmo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.ConfigActivity;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;

/** The Mine page, log out, the member card with its codes, settings and video history. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = AccountRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The Mine page as the home page's avatar area opens it. */
    private Activity mine(MainActivity main) {
        // Clicks the avatar area and takes the activity started from main. It then settles for
        // 1500 ms so the page's member request has answered before any view is read.
        Ui.click(main.findViewById(R.id.rl_icon));
        Activity mine = Ui.current(main);
        Ui.settle(1500);
        return mine;
    }

    @Test
    public void minePageShowsTheMember() {
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Activity mine = mine(main);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_mine_logined).getVisibility());
        assertEquals("小金", ((TextView) mine.findViewById(R.id.tv_myprofile_name)).getText().toString());
        assertEquals("1200", ((TextView) mine.findViewById(R.id.tv_myprofile_point)).getText().toString());
        assertEquals("88.50", ((TextView) mine.findViewById(R.id.tv_myprofile_amount)).getText().toString());
        assertEquals("3", ((TextView) mine.findViewById(R.id.tv_mine_coupon_count)).getText().toString());
    }

    @Test
    public void minePageAsksToLogInWhenLoggedOut() {
        MainActivity main = Ui.main();
        Activity mine = mine(main);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_mine_notlogin).getVisibility());
        // Logged out, the coupon count shows a dash instead of a number.
        assertEquals("-", ((TextView) mine.findViewById(R.id.tv_mine_coupon_count)).getText().toString());
        // logged in from there, the page shows the member with the rank area
        Ui.click(mine.findViewById(R.id.ll_mine_loginorregist));
        AccountRun.logIn(Ui.current(mine), AccountRun.PHONE, AccountRun.PASSWORD);
        // Polls for up to 3000 ms instead of a fixed settle, so the check passes as soon as the
        // logged-in area appears after the login page closes.
        Ui.until(() -> mine.findViewById(R.id.ll_mine_logined).getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_mine_logined).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_mine_rank).getVisibility());
        // the rank mark sits at the points' share of the bar (2000 of 6000), not at its left edge
        View bar = mine.findViewById(R.id.progress_ll);
        // Before layout the bar's width is 0, and width/3 would then also be 0 and match a mark at
        // the left edge; waiting for a positive width keeps the check meaningful.
        Ui.until(() -> bar.getWidth() > 0, 3000);
        // Worked number: 2000 of 6000 points puts the mark at width/3, so a 900 px bar expects x =
        // 300, within 1 px.
        assertEquals(bar.getWidth() / 3f, mine.findViewById(R.id.rl_progress).getX(), 1f);
    }

    @Test
    public void memberCardShowsCodes() {
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Ui.click(main.findViewById(R.id.use_the_card));
        Activity card = Ui.current(main);
        Ui.settle(2000);
        assertEquals("V60010001", ((TextView) card.findViewById(R.id.tv_vipcard_number)).getText().toString());
        assertEquals("金卡会员", ((TextView) card.findViewById(R.id.tv_vipcard_name)).getText().toString());
        ImageView bar = card.findViewById(R.id.iv_tiaoxingma);
        assertNotNull(bar.getDrawable());
        // Tapping the barcode opens the full-size code page, which is identified only by its
        // simple class name.
        Ui.click(bar);
        Activity full = Ui.current(card);
        assertEquals("MyCardQRActivity", full.getClass().getSimpleName());
    }

    @Test
    public void aCardWithoutACodeShowsItsStatus() {
        // Removing cardCode and setting cardStatusText before the card page is opened makes that
        // page show the status text in place of a code.
        JsonObject vip = server.store().getAsJsonObject("account").getAsJsonArray("vipcards").get(0).getAsJsonObject();
        vip.remove("cardCode");
        vip.addProperty("cardStatusText", "已挂失");
        // Moves time on so that a kept answer with the old card data is not reused.
        Ui.aMinuteLater();
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Ui.click(main.findViewById(R.id.use_the_card));
        TextView status = Ui.current(main).findViewById(R.id.tv_tiaoxingma_error);
        // Polls for up to 5000 ms until the status text arrives from the card request.
        Ui.until(() -> "已挂失".equals(status.getText().toString()), 5000);
        assertEquals("已挂失", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void logsOutFromSettings() {
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Ui.click(main.findViewById(R.id.iv_config));
        Activity config = Ui.current(main);
        assertTrue(config instanceof ConfigActivity);
        Ui.click(config.findViewById(R.id.tv_myprofile_logout));
        // The confirm button is found by its ok text inside the latest dialog's view tree.
        Ui.click(AccountRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                config.getString(R.string.ok)));
        assertFalse(new LoginHelper(main).isLogin());
        assertTrue(config.isFinishing());
        // The server records a logout carrying the member id as a string, so logging out sends a
        // request as well as clearing the local login.
        assertEquals("6001", server.store().getAsJsonObject("account").getAsJsonArray("logouts")
                .get(0).getAsJsonObject().get("memberId").getAsString());
    }

    @Test
    public void videoHistoryListsWatchedLives() {
        MainActivity main = AccountRun.loggedIn(AccountRun.PHONE);
        Activity mine = mine(main);
        Ui.click(mine.findViewById(R.id.ll_video_history));
        Activity history = Ui.current(mine);
        Ui.settle(2000);
        ListView list = find(history.getWindow().getDecorView(), ListView.class);
        assertNotNull(list);
        // getCount includes header and footer rows, so subtracting both leaves the 2 watched
        // lives.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void accountPageShowsPointsAndWallet() {
        MainActivity main = Ui.main();
        // Action type 3 with value 3 opens the account page. While logged out it goes to the login
        // page first, so the same call is made again after logging in.
        new UmengCustomClickHelper().dealWithCustomAction(main, new CustomActionParam(3, "3"));
        // logged out, page 3 opens the login page first
        Activity login = Ui.current(main);
        assertTrue(login instanceof Login);
        AccountRun.logIn(login, AccountRun.PHONE, AccountRun.PASSWORD);
        new UmengCustomClickHelper().dealWithCustomAction(main, new CustomActionParam(3, "3"));
        Activity account = Ui.current(main);
        Ui.settle(1500);
        assertEquals("1200", ((TextView) account.findViewById(R.id.tv_current_point_value)).getText().toString());
        // The account page prefixes the amount with ￥, unlike the Mine page's 88.50.
        assertEquals("￥88.50", ((TextView) account.findViewById(R.id.tv_current_amount_value)).getText().toString());
    }

    /**
     * Depth-first search that returns the first visible view of cls with a non-null adapter. The
     * cast to AdapterView means cls must be an AdapterView type, or a matching view throws
     * ClassCastException. It returns null when nothing matches, including a hidden list or one
     * whose adapter is not set yet.
     */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root) && root.getVisibility() == View.VISIBLE
                && ((android.widget.AdapterView<?>) root).getAdapter() != null) {
            return cls.cast(root);
        }
        // A view that neither matches nor contains children ends its branch with null.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
