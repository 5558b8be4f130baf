/*
 * Drives the shop cart reached from group buying. setUp gives each test a fresh MallServer seeded
 * from the resource directory. groupBuy() signs a member in through Screens and opens page 45 via
 * a custom action, and openCart() taps the cart icon after asserting the seeded badge of 3. The
 * tests read server.store() to see the counts and deletes the app sent. TestPayment.paysOrder
 * chooses which order counts as paid in the payment test, and tearDown sets it back to 0 after
 * each test.
 */
package com.bradetec.kingmo.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.alipay.TestPayment;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;

/** The shop cart (group buying's cart icon), counts, delete, checkout and paying an order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallServer.startForApp("src/test/resources/seed");
    }

    @After
    public void tearDown() {
        // Put back to 0 after every test, whether or not it was changed.
        TestPayment.paysOrder(0);
    }

    @Test
    public void cartTotalsCountChangeAndCheckout() {
        Activity cart = openCart();
        assertTrue(Screens.shows(cart, "羊毛围巾"));
        assertTrue(Screens.shows(cart, "加厚手套"));
        // both items are selected at first: 2 x 129 + 59
        assertEquals("¥317", text(cart, R.id.tv_bottom_jifen));
        assertEquals("共3件", text(cart, R.id.tv_bottom_jijian));

        cart.findViewById(R.id.toolbar_right).performClick(); // 编辑
        Ui.settle(500);
        // In edit mode the delete area is shown.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_area_delete).getVisibility());
        // The first plus found in the activity raises stored item 9001 from 2 to 3. The total
        // becomes 3 × 129 + 59 = 446, which shows 9001 is the 129 item.
        cart.findViewById(R.id.iv_jia).performClick();
        Ui.settle(1000);
        assertEquals(3, cartItem(9001).get("count").getAsInt());
        assertEquals("¥446", text(cart, R.id.tv_bottom_jifen));
        Ui.aMinuteLater();
        Activity groupBuy = groupBuy();
        // A freshly opened group-buying page shows 4, which is the 3 seeded pieces plus the one
        // just added.
        assertEquals("4", badge(groupBuy)); // the badge follows the cart
        // the cart icon and its badge sit at the right, clear of the back arrow, and the arrow goes back
        int leftEnd = x(groupBuy, R.id.toolbar_left) + groupBuy.findViewById(R.id.toolbar_left).getWidth();
        assertTrue(x(groupBuy, R.id.toolbar_right) >= leftEnd);
        int icon = x(groupBuy, R.id.toolbar_right_icon), badge = x(groupBuy, R.id.toolbar_right_icon_unread);
        View cartIcon = groupBuy.findViewById(R.id.toolbar_right_icon);
        // The badge's x must lie strictly inside the icon's width.
        assertTrue(badge > icon && badge < icon + cartIcon.getWidth());
        // the icon's image has room inside the padding ToolBarManager.setRight gives it
        assertTrue(cartIcon.getWidth() - cartIcon.getPaddingLeft() - cartIcon.getPaddingRight() > 0
                && cartIcon.getHeight() - cartIcon.getPaddingTop() - cartIcon.getPaddingBottom() > 0);
        // A real tap on the back arrow must finish the page and start nothing.
        tapOn(groupBuy, R.id.toolbar_left_icon);
        assertTrue(groupBuy.isFinishing());
        assertEquals(null, Screens.nextIntent(groupBuy));
        // Edit mode is left before checking out.
        cart.findViewById(R.id.toolbar_right).performClick(); // 完成
        Ui.settle(500);

        cart.findViewById(R.id.btn_bottom_duihuan).performClick();
        Intent pay = Screens.nextIntent(cart);
        BrowserParamterInfo page = (BrowserParamterInfo) pay.getExtras().getSerializable("browser_info");
        assertNotNull(page.getUrl());
        // The checkout parameters are read back under jsParams and must carry item 9001 with the
        // raised count 3 and SKU 4002.
        String params = new BrowserJSHelper(cart).getNormalPageParamter("jsParams");
        assertTrue(params, params.contains("\"cartItemId\":9001") && params.contains("\"count\":3"));
        assertTrue(params, params.contains("\"skuId\":4002"));
    }

    @Test
    public void nothingSelectedIsNotCheckedOutAndADeleteIsSent() {
        Activity cart = openCart();
        // Unselects every item, so checkout gives a toast and starts no screen.
        cart.findViewById(R.id.chk_bottom_all).performClick(); // unselect all
        Ui.settle(300);
        cart.findViewById(R.id.btn_bottom_duihuan).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Screens.nextIntent(cart));

        cart.findViewById(R.id.toolbar_right).performClick(); // 编辑
        Ui.settle(500);
        // Edit mode has its own select-all, separate from the checkout one.
        cart.findViewById(R.id.chk_bottom_all_2).performClick(); // select all for delete
        cart.findViewById(R.id.btn_bottom_shanchu).performClick();
        Screens.tapDialog(cart.getString(R.string.button_sure));
        Ui.settle(1000);
        // After confirming, the store's cart is empty and the scarf is gone from the screen.
        assertEquals(0, server.store().getAsJsonArray("eshopcartitems").size());
        assertTrue(!Screens.shows(cart, "羊毛围巾"));
    }

    @Test
    public void tappingAnItemWhoseSkuHasNoGoodsOpensNothing() {
        // The stored item is changed before the cart is fetched. The test relies on 9002 being the
        // item shown with 尺码:L.
        cartItem(9002).getAsJsonObject("sku").remove("goods"); // the cart answers this SKU without its goods
        Activity cart = openCart();
        Ui.click(Ui.text(cart, "尺码:L")); // the row area of that item
        assertEquals(null, Screens.nextIntent(cart));
        Ui.click(Ui.text(cart, "颜色:驼色")); // an item with goods still opens its page
        assertNotNull(Screens.nextIntent(cart));
    }

    @Test
    public void aSelectedItemDeletedBySwipeIsNoLongerCheckedOut() {
        Activity cart = openCart();
        Screens.row(cart, "尺码:L").findViewById(R.id.chk_item).performClick(); // unselect the gloves
        Screens.row(cart, "颜色:驼色").findViewById(R.id.tv_delete).performClick(); // the scarf's swipe delete
        // Waits up to 10000 ms for the scarf's row to leave the screen. With the gloves
        // unselected, nothing selected is left, so checkout is refused.
        Ui.until(() -> Ui.text(Screens.root(cart), "颜色:驼色") == null, 10000);
        cart.findViewById(R.id.btn_bottom_duihuan).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Screens.nextIntent(cart));
    }

    @Test
    public void payingAnOrderThatStaysUnpaidOpensTheOrderAndAPaidOneTheResultPage() {
        Activity host = Screens.host();
        Screens.login(host);
        // the confirm-order page (JS) calls pay(orderId, finaladdress, entry)
        new BrowserJSInterface(host).pay("8101", "https://m.mall.example/pay/orderResult.html", "eshop");
        // Order 8101 is not yet paid, so pay() gives a toast and opens the order screen with
        // orderId 8101 in its bundle.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        Activity order = Screens.next(host);
        assertEquals(8101, order.getIntent().getExtras().getBundle("bundle").getInt("orderId"));
        assertTrue(Screens.shows(order, "待付款"));

        TestPayment.paysOrder(8101);
        // With 8101 marked paid, the same call opens the browser on the finaladdress passed in.
        new BrowserJSInterface(host).pay("8101", "https://m.mall.example/pay/orderResult.html", "eshop");
        BrowserParamterInfo page = (BrowserParamterInfo) Screens.nextIntent(host).getExtras()
                .getSerializable("browser_info");
        assertEquals("https://m.mall.example/pay/orderResult.html", page.getUrl());
    }

    private Activity openCart() {
        Activity groupBuy = groupBuy();
        // The seeded cart holds 3 pieces, which every cart test assumes.
        assertEquals("3", badge(groupBuy)); // the pieces in the member's cart
        tapOn(groupBuy, R.id.toolbar_right_icon); // a finger on the cart icon
        return Screens.next(groupBuy);
    }

    /** Group buying (page 45) opened by member 501. */
    private static Activity groupBuy() {
        Activity host = Screens.host();
        Screens.login(host);
        // Custom action type 3 with "45" opens group buying.
        new UmengCustomClickHelper().dealWithCustomAction(host, new CustomActionParam(3, "45"));
        return Screens.next(host);
    }

    private static String badge(Activity groupBuy) {
        android.widget.TextView badge = groupBuy.findViewById(R.id.toolbar_right_icon_unread_text);
        // Fails if the badge is hidden, even when its text is set.
        assertTrue(badge.isShown());
        return badge.getText().toString();
    }

    private static int x(Activity a, int id) {
        // getLocationInWindow fills the x at index 0 and the y at index 1.
        int[] at = new int[2];
        a.findViewById(id).getLocationInWindow(at);
        return at[0];
    }

    /** A finger's tap on the middle of the view: it goes to whichever view lies on top there. */
    private static void tapOn(Activity a, int id) {
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The tap lands at the view's centre. For a view 80 wide at window x 100, x is 140.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP use the same point, with UP timed 50 ms after DOWN. A 500 ms settle follows
        // so the click can take effect.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.settle(500);
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches the store's cart for the id and returns its live JsonObject, so edits made by a
     * test reach the server's later answers. An unknown id fails the test.
     */
    private com.google.gson.JsonObject cartItem(int id) {
        JsonArray items = server.store().getAsJsonArray("eshopcartitems");
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no cart item " + id);
    }
}
