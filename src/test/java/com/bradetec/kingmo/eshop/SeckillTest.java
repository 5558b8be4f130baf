/*
 * Robolectric tests of the flash sale: the goods list with its timer, the verify screen with its
 * four-digit code and count, the queue status screen, and the grab from the details page. They
 * also cover the group-buying session list, where each session has its own countdown. Each list
 * test logs a member in and opens the list as the home banner does, through open. The verify code
 * is read from SecKillVerifyFragment's field by reflection, and the queue and stock are checked in
 * the MallServer store. The session tests read the adapter's listKillTimerHelper by reflection to
 * check that countdowns stop with their row or when the page is left.
 */
package com.bradetec.kingmo.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.fragment.eshop.SecKillVerifyFragment;
import com.bradetec.kingmo.fragment.eshop.SeckillGoodsListFragment;
import com.bradetec.kingmo.fragment.groupbuy.GroupBuyMainFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.EshopKillTimerHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.MallServer;

/** The flash sale from the home banner: list with its timer, verify code, queue status, pay or give up. */
@RunWith(RobolectricTestRunner.class)
public class SeckillTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallServer.startForApp("src/test/resources/seed");
    }

    @Test
    public void grabAnItemPassTheCodeAndGoToPay() {
        Activity list = openSeckill();
        assertTrue(Screens.shows(list, "保温杯"));
        assertTrue(Screens.shows(list, "还剩3件"));
        assertTrue(Screens.shows(list, "已抢光")); // 雨伞 has no stock
        assertTrue(Screens.shows(list, "距结束还有"));

        // The list's first grab button opens the verify screen; Screens.tap waits out the 500 ms
        // fast-click gap first.
        Screens.tap(list, R.id.tv_mashangqiang);
        Activity verify = Screens.next(list);
        // The code drawn on the verify screen is read from the fragment's private field "code",
        // which the test expects to be four digits.
        String code = ReflectionHelpers.getField(fragment(verify, SecKillVerifyFragment.class), "code");
        assertTrue(code, code.matches("\\d{4}"));

        Screens.tap(verify, R.id.btn_ok);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.et_code)).setText("0" + code);
        Screens.tap(verify, R.id.btn_ok);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, queue().size());

        // After two taps the count shows 2, the item's per-member limit.
        Screens.tap(verify, R.id.iv_jia);
        Screens.tap(verify, R.id.iv_jia);
        assertEquals("2", ((TextView) verify.findViewById(R.id.tv_count_2)).getText().toString()); // limit 2
        ((EditText) verify.findViewById(R.id.et_code)).setText(code);
        Screens.tap(verify, R.id.btn_ok);
        Ui.settle(1000);
        // The right code queues exactly one request in the store, carrying the chosen count and
        // the member id.
        assertEquals(1, queue().size());
        JsonObject queued = queue().get(0).getAsJsonObject();
        assertEquals(2, queued.get("count").getAsInt());
        assertEquals(Screens.MEMBER, queued.get("memberId").getAsInt());

        Activity status = Screens.next(verify);
        // Waits 3000 ms on the status screen before its success text and pay button are checked.
        Ui.settle(3000);
        assertTrue(Screens.shows(status, "抢购成功"));
        assertEquals(View.VISIBLE, status.findViewById(R.id.btn_ok).getVisibility());
        Screens.tap(status, R.id.btn_ok);
        BrowserParamterInfo pay = (BrowserParamterInfo) Screens.nextIntent(status).getExtras()
                .getSerializable("browser_info");
        assertTrue(pay.getUrl() != null);
        // The pay page reads the token of the queued request through the JS interface.
        assertEquals(queued.get("token").getAsString(), new BrowserJSInterface(status).getSeckillToken());
        // The list showed 3 left; the grab of 2 leaves stockNum 1 for the first sku in the store.
        assertEquals(1, sku5001().get("stockNum").getAsInt());

        // one more is over member 501's limit of 2; another member's 2 are more than the 1 left: both refused
        Activity over = grab(openSeckill(Screens.MEMBER), 1);
        assertTrue(Screens.shows(over, "超过每人限购件数"));
        assertEquals(View.GONE, over.findViewById(R.id.btn_ok).getVisibility());
        Activity soldOut = grab(openSeckill(502), 2);
        assertTrue(Screens.shows(soldOut, "已抢光"));
        assertEquals(View.GONE, soldOut.findViewById(R.id.btn_ok).getVisibility());
        // Neither refused grab takes any stock, so it stays at 1.
        assertEquals(1, sku5001().get("stockNum").getAsInt());
    }

    /** Grabs the list's first item: the count, the code shown, then the queue's status screen. */
    private Activity grab(Activity list, int count) {
        Screens.tap(list, R.id.tv_mashangqiang);
        Activity verify = Screens.next(list);
        String code = ReflectionHelpers.getField(fragment(verify, SecKillVerifyFragment.class), "code");
        // Runs count - 1 times: one tap for a count of 2 and none for a count of 1, which matches
        // a count that starts at 1.
        for (int i = 1; i < count; i++) {
            Screens.tap(verify, R.id.iv_jia);
        }
        ((EditText) verify.findViewById(R.id.et_code)).setText(code);
        Screens.tap(verify, R.id.btn_ok);
        Ui.settle(1000);
        Activity status = Screens.next(verify);
        Ui.settle(3000);
        return status;
    }

    private JsonObject sku5001() {
        // The first sku of the first stored session, the item the list's first grab button buys.
        return server.store().getAsJsonArray("eshopseckills").get(0).getAsJsonObject()
                .getAsJsonArray("goodsSkus").get(0).getAsJsonObject();
    }

    @Test
    public void givingUpInTheQueueTakesTheRequestBack() {
        Activity list = openSeckill();
        Screens.tap(list, R.id.tv_mashangqiang);
        Activity verify = Screens.next(list);
        String code = ReflectionHelpers.getField(fragment(verify, SecKillVerifyFragment.class), "code");
        ((EditText) verify.findViewById(R.id.et_code)).setText(code);
        Screens.tap(verify, R.id.btn_ok);
        Ui.settle(500);
        Activity status = Screens.next(verify);
        // Giving up asks for confirmation; after the confirm, the queued request is gone from the
        // store and the status screen finishes.
        Screens.tap(status, R.id.btn_fangqi);
        Screens.tapDialog(status.getString(R.string.ok));
        assertEquals(0, queue().size());
        assertTrue(status.isFinishing());
    }

    @Test
    public void anItemsDetailsGrabFromThere() {
        Activity list = openSeckill();
        Screens.tapRow(list, "保温杯");
        Activity details = Screens.next(list);
        assertTrue(Screens.shows(details, "保温杯"));
        assertTrue(Screens.shows(details, "¥9.90"));
        assertTrue(Screens.shows(details, "颜色 : 红"));
        assertTrue(Screens.shows(details, "立即抢购"));
        // The details page's grab opens the same verify screen, which shows the per-member limit
        // of 2.
        Screens.tap(details, R.id.pay_relative);
        Activity verify = Screens.next(details);
        assertTrue(Screens.shows(verify, "每人限购2件"));
    }

    @Test
    public void aDoubleTapOnTheDetailsGrabOpensOneVerifyScreen() {
        Activity list = openSeckill();
        Screens.tapRow(list, "保温杯");
        Activity details = Screens.next(list);
        Ui.settle(600);
        View grab = details.findViewById(R.id.pay_relative);
        // The two clicks have no settle between them, so the second falls inside the fast-click
        // gap. Only one intent is started: the first nextIntent takes it and the second finds
        // none.
        grab.performClick();
        grab.performClick(); // a double tap
        assertTrue(Screens.nextIntent(details) != null);
        assertEquals(null, Screens.nextIntent(details));
    }

    @Test
    public void aSaleNotStartedCannotBeGrabbed() {
        Activity host = Screens.host();
        Screens.login(host);
        // Session 22 has not started, so its list shows the start countdown and no grab button
        // text.
        Activity list = open(host, 22, "明日秒杀");
        assertTrue(Screens.shows(list, "电热毯"));
        assertTrue(Screens.shows(list, "即将开始"));
        assertTrue(Screens.shows(list, "距开始还有"));
        assertEquals(null, Ui.text(Screens.root(list), "马上抢"));
    }

    @Test
    public void aSessionsRowReusedByScrollingShowsOnlyTheNewSessionsCountdown() {
        JsonArray sessions = server.store().getAsJsonArray("eshopseckills");
        // Copies the second stored session six times with ids 23 to 28.
        for (int id = 23; id < 29; id++) { // more sessions not yet started than the screen holds
            // deepCopy makes each added session a separate object, so setting its id leaves the
            // copied session unchanged.
            JsonObject session = sessions.get(1).getAsJsonObject().deepCopy();
            session.addProperty("id", id);
            sessions.add(session);
        }
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // the user scrolls with a finger
        Activity groupBuy = openSessions();
        Ui.until(() -> Screens.shows(groupBuy, "距结束还有"), 3000); // the first row: the one session on sale
        ListView list = Ui.find(Screens.root(groupBuy), ListView.class);
        // Each call scrolls by one pixel less than the list's height, about a screen per swipe.
        list.scrollListBy(list.getHeight() - 1);
        list.scrollListBy(list.getHeight() - 1); // two swipes up: that row scrolls off and shows a later session
        Ui.until(() -> !Screens.shows(groupBuy, "距结束还有"), 3000);
        assertFalse(Screens.shows(groupBuy, "距结束还有"));
        assertFalse(timers(groupBuy).get(0).isStart()); // the first session's countdown left with its row
    }

    @Test
    public void leavingTheSessionListAtOnceLeavesNoCountdownRunning() {
        Activity groupBuy = openSessions();
        List<EshopKillTimerHelper> timers = timers(groupBuy);
        groupBuy.findViewById(R.id.btn_tab1).performClick(); // within a second of the rows' binding
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS); // past the second the rows' starts wait
        for (EshopKillTimerHelper timer : timers) {
            assertFalse(timer.isStart());
        }
    }

    /** Group buying's flash-sale tab (page 45): the sessions, each with its countdown and goods. */
    private Activity openSessions() {
        // Ui.page opens page 45 from a fresh host; tab 2 then shows the sessions, and the wait
        // ends once a session's goods appear.
        Activity groupBuy = Ui.page(Screens.host(), 45);
        groupBuy.findViewById(R.id.btn_tab2).performClick();
        Ui.until(() -> Screens.shows(groupBuy, "保温杯"), 3000);
        return groupBuy;
    }

    /** The countdowns of the session list, one a session. */
    private static List<EshopKillTimerHelper> timers(Activity groupBuy) {
        // The first child fragment of GroupBuyMainFragment is taken as the session list; its
        // adapter holds one countdown helper per session.
        Fragment sessions = fragment(groupBuy, GroupBuyMainFragment.class).getChildFragmentManager().getFragments().get(0);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(sessions, "mAdapter"), "listKillTimerHelper");
    }

    private Activity openSeckill() {
        return openSeckill(Screens.MEMBER);
    }

    private Activity openSeckill(int member) {
        Activity host = Screens.host();
        // Each call builds a new host and logs in the given member, which is how the later grabs
        // run as members 501 and 502.
        Screens.login(host, member);
        return open(host, 21, "今日秒杀");
    }

    /** As the home page's flash-sale banner opens it. */
    private Activity open(Activity host, int id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("id", id);
        // Opens the list fragment nested in its own activity, with the title and session id under
        // "title" and "id" in a bundle passed as "bundle".
        ActivityStartHelper.goActivityWhickNestSomefragment(host, SeckillGoodsListFragment.class, null, "bundle", bundle);
        Activity list = Screens.next(host);
        Ui.settle(1000); // the timer starts a second after the data
        return list;
    }

    private JsonArray queue() {
        return server.store().getAsJsonArray("eshopseckillqueue");
    }

    private static Fragment fragment(Activity a, Class<? extends Fragment> cls) {
        // Only the activity's top-level fragments are searched; the first instance of the class is
        // returned.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
