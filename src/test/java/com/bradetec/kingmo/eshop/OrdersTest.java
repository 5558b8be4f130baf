/*
 * Robolectric tests of the my-orders page. They log a member in, open the page through the
 * custom-action router, act on goods, coupon and food orders through rows, dialogs and tabs, and
 * check both the screens and the orders in the MallServer store. openOrders bundles the login, the
 * open and the wait the lists need before any row exists, and order(id) reads an order back from
 * the store after each action. The last test builds the orders activity itself so it can tap a tab
 * before any list has loaded, and finds each tab's list by walking fragment managers recursively.
 */
package com.bradetec.kingmo.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.fragment.MineOrdersInnerFragment;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;

/** My orders (page 5): goods, coupon and food orders, details, cancel and refund. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallServer.startForApp("src/test/resources/seed");
    }

    @Test
    public void goodsOrdersCancelAndRefund() {
        // Opened as member 501 after a 1500 ms wait, so both goods orders of that member are
        // already listed.
        Activity orders = openOrders();
        assertTrue(Screens.shows(orders, "E20261201001"));
        assertTrue(Screens.shows(orders, "E20261128002"));
        assertTrue(Screens.shows(orders, "待付款"));

        // cancel the unpaid order
        Ui.settle(600);
        ((android.view.View) Ui.text(Screens.root(orders), "取消订单").getParent()).performClick();
        Screens.tapDialog(orders.getString(R.string.button_sure));
        // Confirming by the dialog's exact button text moves order 8101 to orderStatus 7 in the
        // store and shows the success toast.
        assertEquals(7, order(8101).get("orderStatus").getAsInt());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // ask a refund for the order waiting for pickup
        ((android.view.View) Ui.text(Screens.root(orders), "申请退款").getParent()).performClick();
        Activity refund = Screens.next(orders);
        // Submitting with an empty reason is refused with a toast, and order 8102 stays at
        // orderStatus 3.
        Screens.tap(refund, R.id.toolbar_right); // 提交 without a reason
        assertEquals("请输入退款理由", ShadowToast.getTextOfLatestToast());
        assertEquals(3, order(8102).get("orderStatus").getAsInt());
        ((EditText) refund.findViewById(R.id.et_remark)).setText("不想要了");
        Screens.tap(refund, R.id.toolbar_right);
        Ui.settle(1000);
        // With a reason the submit reaches the store: orderStatus goes from 3 to 11, the remark is
        // saved and the refund screen finishes.
        assertEquals(11, order(8102).get("orderStatus").getAsInt());
        assertEquals("不想要了", order(8102).get("remark").getAsString());
        assertTrue(refund.isFinishing());
    }

    @Test
    public void anOrderOpensItsDetailsAndTheFoodAndCouponTabsListTheirOrders() {
        Activity orders = openOrders();
        // tapRow climbs from the order number's text view up to the list row, so the whole row
        // gets the click.
        Screens.tapRow(orders, "E20261201001");
        Activity detail = Screens.next(orders);
        assertTrue(Screens.shows(detail, "订单号：E20261201001"));
        assertTrue(Screens.shows(detail, "羊毛围巾"));
        assertTrue(Screens.shows(detail, "待付款"));
        assertTrue(Screens.shows(detail, "自动关闭"));

        // Each tab switch is followed by a 1500 ms wait before that tab's rows are looked for.
        Screens.tap(orders, R.id.btn_tab2);
        Ui.settle(1500);
        Screens.tapRow(orders, "C20261201001");
        Activity coupon = Screens.next(orders);
        assertTrue(Screens.shows(coupon, "订单号：C20261201001"));
        assertTrue(Screens.shows(coupon, "50元代金券"));

        Screens.tap(orders, R.id.btn_tab3);
        Ui.settle(1500);
        assertTrue(Screens.shows(orders, "F20261201001"));
        Screens.tapRow(orders, "F20261201001");
        Activity food = Screens.next(orders);
        assertTrue(Screens.shows(food, "水煮鱼"));
        assertTrue(Screens.shows(food, "川味小馆"));
    }

    @Test
    public void ordersNeedALoginAMissingOrderClosesItsPageAndOthersSeeNone() {
        Activity host = Screens.host();
        new UmengCustomClickHelper().dealWithCustomAction(host, new CustomActionParam(3, "5"));
        // Without a login the router starts a login screen instead of the orders page; only its
        // intent is taken, and that screen is not started.
        android.content.Intent login = Screens.nextIntent(host);
        assertNotNull(login);
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().contains("Login"));

        Screens.login(host);
        // Order 999 is not in the store; the test expects the detail page to finish itself once
        // the request has answered.
        com.bradetec.kingmo.helper.ActivityStartHelper.goOrderDetailFragment(host, 999, null);
        Activity detail = Screens.next(host);
        Ui.settle(1000);
        assertTrue(detail.isFinishing());

        // another member sees none of member 501's goods, coupon or food orders
        Screens.login(host, 999);
        new UmengCustomClickHelper().dealWithCustomAction(host, new CustomActionParam(3, "5"));
        Activity others = Screens.next(host);
        Ui.settle(1500);
        assertTrue(!Screens.shows(others, "E20261201001"));
        Screens.tap(others, R.id.btn_tab2);
        Ui.settle(1500);
        assertTrue(!Screens.shows(others, "C20261201001"));
        Screens.tap(others, R.id.btn_tab3);
        Ui.settle(1500);
        assertTrue(!Screens.shows(others, "F20261201001"));
    }

    @Test
    public void aTabChosenAtOnceListsEachOfItsOrdersOnce() throws Exception {
        Activity host = Screens.host();
        Screens.login(host);
        new UmengCustomClickHelper().dealWithCustomAction(host, new CustomActionParam(3, "5"));
        Intent opened = Screens.nextIntent(host);
        // The activity is built from the router's intent rather than through Screens.next, so the
        // test decides when the main looper runs and can tap before the first load.
        FragmentActivity orders = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle(); // the tabs' pages are built; the app's clock has not moved
        orders.findViewById(R.id.tv_yigoumai).performClick(); // 待付款, before the lists' first load half a second on

        // the first tab's one load comes due with the chosen tab's first load, so once it shows its orders both have run
        Ui.until(() -> rows(orders, "waitpay") > 0 && rows(orders, "all") > 0, 5000);
        // Counts member 501's eshop orders with status waitpay in the store; a second load
        // appending to the list would show more rows than this count.
        int waitPay = 0;
        for (JsonElement e : server.store().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("memberId").getAsInt() == Screens.MEMBER && "eshop".equals(o.get("type").getAsString())
                    && "waitpay".equals(o.get("status").getAsString())) {
                waitPay++;
            }
        }
        assertEquals(waitPay, rows(orders, "waitpay"));
    }

    /** The order rows in the list of the orders tab for the given status (0 while it has none). */
    private static int rows(FragmentActivity orders, String status) {
        ListView list = list(orders.getSupportFragmentManager(), status);
        return list == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Depth-first search: a MineOrdersInnerFragment that has a view and whose orderStatus argument
     * matches returns its ListView. Otherwise the child manager of each added fragment is searched
     * in turn.
     */
    private static ListView list(FragmentManager fm, String status) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MineOrdersInnerFragment && f.getView() != null
                    && status.equals(f.getArguments().getString("orderStatus"))) {
                return Ui.find(f.getView(), ListView.class);
            }
            // Child managers are entered only for fragments that are added.
            ListView inner = f.isAdded() ? list(f.getChildFragmentManager(), status) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private Activity openOrders() {
        Activity host = Screens.host();
        Screens.login(host);
        new UmengCustomClickHelper().dealWithCustomAction(host, new CustomActionParam(3, "5"));
        // Screens.next fails the test if the router opened no screen, for example when the login
        // did not take.
        Activity orders = Screens.next(host);
        Ui.settle(1500); // the lists ask half a second after they are shown
        return orders;
    }

    private JsonObject order(int id) {
        for (JsonElement e : server.store().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // An unknown id fails the test with that id in the message.
        throw new AssertionError("no order " + id);
    }
}
