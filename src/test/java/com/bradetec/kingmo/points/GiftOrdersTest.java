/*
 * Checks actions on gift orders against a points server whose stored orders the tests read back.
 * start logs in, opens points mall page 22, taps its history button, and keeps the orders activity
 * in a field after checking that it lists order CS202612010001. Each test taps a button found near
 * an order number's text and then reads orderStatus from the server.
 */
package com.bradetec.kingmo.points;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My gift orders (from the points mall's history): cancel one, ask a refund, show the pick-up code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GiftOrdersTest {

    private MallServer server;
    private Activity orders;

    @Before
    public void start() throws Exception {
        server = PointsRun.server();
        Activity main = PointsRun.main();
        PointsRun.logIn(main, server);
        Activity mall = Ui.page(main, 22);
        Ui.click(mall.findViewById(R.id.rl_history));
        orders = Ui.current(mall);
        assertNotNull(PointsRun.text(orders, "CS202612010001"));
        assertNotNull(PointsRun.text(orders, "交易成功"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads orderStatus of the stored order with that id from the server's "orders" data, so the
     * checks see what the app sent rather than what the screen shows.
     */
    private int status(int order) {
        return PointsRun.item(server, "orders", order).get("orderStatus").getAsInt();
    }

    @Test
    public void cancelsAnOrderWaitingForPayment() {
        Ui.click(PointsRun.near(PointsRun.text(orders, "CS202612010001"), R.id.ll_btn2));
        Ui.click(PointsRun.dialogText(orders.getString(R.string.button_sure)));
        // Once confirmed, the button by CS202612010001 must move order 6101 to status 7.
        assertEquals(7, status(6101));
    }

    @Test
    public void refundNeedsAReason() {
        Ui.click(PointsRun.near(PointsRun.text(orders, "CS202612010002"), R.id.ll_btn2));
        Activity refund = Ui.current(orders);
        Ui.click(PointsRun.text(refund, refund.getString(R.string.fragment_commit)));
        assertEquals(refund.getString(R.string.string_input_tuikuanliyou), ShadowToast.getTextOfLatestToast());
        // With no remark, the commit is refused with a toast and order 6102 keeps status 3. Only
        // after a reason is entered does it become 11 and the refund page finish.
        assertEquals(3, status(6102));

        ((EditText) refund.findViewById(R.id.et_remark)).setText("买多了");
        Ui.click(PointsRun.text(refund, refund.getString(R.string.fragment_commit)));
        assertEquals(11, status(6102));
        assertTrue(refund.isFinishing());
    }

    @Test
    public void pickUpShowsTheOrderBarcode() {
        Ui.click(PointsRun.near(PointsRun.text(orders, "CS202612010002"), R.id.ll_btn3));
        Activity detail = Ui.current(orders);
        ImageView code = (ImageView) detail.findViewById(R.id.iv_scan_number);
        // A BitmapDrawable on iv_scan_number shows that the pick-up code was drawn into a bitmap.
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
    }
}
