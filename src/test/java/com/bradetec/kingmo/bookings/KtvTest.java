/*
 * Walks the KTV booking flow through the app's screens with a logged-in member, checking what each
 * screen shows, the toasts raised by its checks and what the mall server stored. The booking test
 * goes from the KTV page to its rooms, then to the booking form, through the phone and SMS-code
 * checks, and on to my KTV bookings. Two tests give up the seeded booking, one of them while the
 * member switches status before the answer arrives. The last test checks that my bookings sends a
 * logged-out user to Login.
 */
package com.bradetec.kingmo.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.fragment.ktv.BookKtvRoomFragment;
import com.bradetec.kingmo.fragment.ktv.KtvFragment;
import com.bradetec.kingmo.fragment.ktv.KtvRoomFragment;
import com.bradetec.kingmo.fragment.ktv.MineKtvFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MallServer;

/** Book a KTV room (page 35) and see or give up my KTV bookings (page 10); the entertainment hub reaches it too. */
@RunWith(RobolectricTestRunner.class)
public class KtvTest {

    private MallServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bookARoomWithAnSmsCode() throws Exception {
        server = Bookings.start(true);
        Activity ktv = Bookings.page(35);
        assertTrue(Bookings.fragment(ktv) instanceof KtvFragment);
        assertTrue(Bookings.texts(ktv), Bookings.texts(ktv).contains("020-81110001"));
        Bookings.click(ktv, "ll_btn3");
        Activity rooms = Bookings.next(ktv);
        assertTrue(Bookings.fragment(rooms) instanceof KtvRoomFragment);
        // the first session's rooms are asked for once the sessions are in
        String shown = Bookings.waitFor(rooms, "小包", 8000);
        assertTrue(shown, shown.contains("下午场") && shown.contains("小包") && shown.contains("68"));
        Bookings.click(rooms, "order_btn");
        Activity book = Bookings.next(rooms);
        assertTrue(Bookings.fragment(book) instanceof BookKtvRoomFragment);
        Bookings.click(book, "btn_book");
        // An empty phone number is refused with a toast.
        assertEquals("请输入手机号", Bookings.toast());
        Bookings.type(book, "phone_et", "139");
        Bookings.click(book, "send_btn");
        // A three-digit number fails the format check, so no code is sent.
        assertEquals("请输入正确的手机号", Bookings.toast());
        Bookings.type(book, "phone_et", "13900002222");
        Bookings.click(book, "send_btn");
        // The server keeps the code it sent for each phone number, so the test can type it in as
        // the member would.
        String code = server.smsCode("13900002222");
        assertNotNull(code);
        // Types a code that cannot be the one sent: 111111 if the real code is 000000, otherwise
        // 000000.
        Bookings.type(book, "auth_code_et", "000000".equals(code) ? "111111" : "000000");
        Bookings.click(book, "btn_book");
        // After the wrong code, only the seeded booking is stored. The same array is read again at
        // index 1 later, so the test relies on the store being updated in place.
        JsonArray books = server.store().getAsJsonObject("bookings").getAsJsonArray("ktvBooks");
        assertEquals(1, books.size());
        Bookings.type(book, "auth_code_et", code);
        Bookings.click(book, "btn_book");
        assertEquals(Bookings.string(R.string.string_book_success), Bookings.toast());
        JsonObject made = books.get(1).getAsJsonObject();
        assertEquals("小包", made.getAsJsonObject("box").get("name").getAsString());
        assertEquals("下午场", made.getAsJsonObject("session").get("name").getAsString());
        Activity mine = Bookings.next(book);
        assertTrue(Bookings.fragment(mine) instanceof MineKtvFragment);
        assertTrue(Bookings.texts(mine), Bookings.texts(mine).contains("小包"));
        // the new booking shows the time it was made
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Keeps the last row whose texts contain the booked room's name; that row's tv_remark must
        // start with today's date in yyyy-MM-dd form.
        View row = null;
        for (View r : Bookings.rows(Bookings.list(mine))) {
            if (Bookings.texts(r).contains("小包")) {
                row = r;
            }
        }
        assertTrue(Bookings.texts(mine), row != null
                && ((TextView) Bookings.view(row, "tv_remark")).getText().toString().startsWith(today));
    }

    @Test
    public void giveUpABooking() throws Exception {
        server = Bookings.start(true);
        Activity mine = Bookings.page(10);
        assertTrue(Bookings.fragment(mine) instanceof MineKtvFragment);
        // The seeded booking is the first row of the list.
        View row = Bookings.rows(Bookings.list(mine)).get(0);
        assertTrue(Bookings.texts(row), Bookings.texts(row).contains("中包"));
        Bookings.click(Bookings.view(row, "btn_cancel"));
        Bookings.pressDialogButton(Bookings.string(R.string.button_sure));
        assertEquals("放弃成功", Bookings.toast());
        JsonObject book = server.store().getAsJsonObject("bookings").getAsJsonArray("ktvBooks").get(0).getAsJsonObject();
        // Giving up leaves the seeded booking stored with status 2.
        assertEquals(2, book.get("status").getAsInt());
    }

    @Test
    public void giveUpABookingAndPickAnotherStatus() throws Exception {
        server = Bookings.start(true);
        Activity mine = Bookings.page(10);
        View row = Bookings.rows(Bookings.list(mine)).get(0);
        Bookings.click(Bookings.view(row, "btn_cancel"));
        // the member confirms, closes the loading dialog with the back key and picks the next status before the answer is in
        Bookings.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Bookings.string(R.string.button_sure))
                .performClick();
        // Back closes the loading dialog while the give-up request is still in flight.
        ShadowDialog.getLatestDialog().onBackPressed();
        ((ViewGroup) Bookings.view(mine, "status_ll")).getChildAt(1).performClick();
        // Keeps running callbacks for up to 8 seconds until the success toast appears, so the late
        // answer is still handled after the status switch.
        Ui.until(() -> "放弃成功".equals(Bookings.toast()), 8000);
        assertEquals("放弃成功", Bookings.toast());
        JsonObject book = server.store().getAsJsonObject("bookings").getAsJsonArray("ktvBooks").get(0).getAsJsonObject();
        assertEquals(2, book.get("status").getAsInt());
    }

    @Test
    public void myBookingsNeedLogin() throws Exception {
        server = Bookings.start(false);
        Activity shown = Bookings.page(10);
        // Without a saved member, page 10 ends on the old Login activity instead of
        // MineKtvFragment.
        assertEquals("com.bradetec.kingmo.activity.old.Login", shown.getClass().getName());
    }
}
