/*
 * Runs the hotel, bar, fitness and kids' park screens. Each test starts a MallServer through
 * Bookings.start, opens a numbered page, walks the screens by view id and checks the shown text,
 * the toasts and the server store. There is no shared setup: every test assigns server on its
 * first line and @After stops it. Nothing in the app opens the hotel room list or my hotel
 * bookings, so those are started from a bare FragmentActivity through ActivityStartHelper.
 */
package com.bradetec.kingmo.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.AdapterView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BoughtItemsFragment;
import com.bradetec.kingmo.fragment.BrowserFragment;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.fragment.chengzhangwan.BuyGrowingBayTicketFragment;
import com.bradetec.kingmo.fragment.chengzhangwan.GrowingBayFragment;
import com.bradetec.kingmo.fragment.fitness.BuyFitnessCourseFragment;
import com.bradetec.kingmo.fragment.fitness.FitnessFragment;
import com.bradetec.kingmo.fragment.hotel.HotelBookFragment;
import com.bradetec.kingmo.fragment.hotel.HotelFragment;
import com.bradetec.kingmo.fragment.hotel.HotelPriceFragment;
import com.bradetec.kingmo.fragment.hotel.HotelRoomFragment;
import com.bradetec.kingmo.fragment.hotel.MineHotelFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.fragment.jiuba.BookBarFragment;
import com.bradetec.kingmo.fragment.jiuba.JiuBaFragment;
import com.bradetec.kingmo.fragment.jiuba.MineBarFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.MallServer;

/** Hotel information, bar tickets, fitness courses, kids' park tickets. */
@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    /**
     * Assigned on the first line of each test, before any step that can fail, so stop() always has
     * a server to stop.
     */
    private MallServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hotelInformation() throws Exception {
        // false is enough for hotel information. The bar page needs true, as barBookingNeedsLogin
        // shows.
        server = Bookings.start(false);
        Activity hotel = Bookings.page(37);
        assertTrue(Bookings.fragment(hotel) instanceof HotelFragment);
        String shown = Bookings.texts(hotel);
        assertTrue(shown, shown.contains("云端酒店"));
    }

    /**
     * The hotel room, price, booking and my-hotel screens the code holds. Nothing in the app opens the room list
     * or my hotel bookings (the hotel page's booking buttons open "coming soon"), so the test opens them as the nesting
     * activity does; from the room list on it follows the code's own steps: a room's button, the price list, the form.
     */
    @Test
    public void hotelRoomsAndBooking() throws Exception {
        server = Bookings.start(true);
        // A plain FragmentActivity built and set up by Robolectric acts only as the launcher.
        // Bookings.next(host) returns the activity started for HotelRoomFragment.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityStartHelper.goActivityWhickNestSomefragment(host, HotelRoomFragment.class, null);
        Activity rooms = Bookings.next(host);
        List<View> types = Bookings.rows(Bookings.list(rooms));
        assertTrue(Bookings.texts(rooms), Bookings.texts(types.get(0)).contains("标准间")
                && Bookings.texts(types.get(1)).contains("豪华间"));
        // Row 1 (豪华间) is booked, and the store later records its room type as DLX.
        View book = Bookings.view(types.get(1), "btn_book");
        Bookings.click(book);
        // With no check-in time set, the book button refuses first.
        assertEquals(Bookings.string(R.string.string_ruzhushijian_empty), Bookings.toast());
        // a check-in not later than now is refused; the picker opens at now, its year wheel is turned on by one
        Bookings.click(rooms, "ll_ruzhushijian");
        // Confirming the picker unchanged keeps its starting value. That value is not later than
        // now, so the next click is refused.
        Bookings.pressPositive();
        Bookings.click(book);
        assertEquals(Bookings.string(R.string.string_ruzhushijian_wrong), Bookings.toast());
        Bookings.click(rooms, "ll_ruzhushijian");
        Bookings.turnYear(1);
        Bookings.pressPositive();
        // The first 10 characters must parse as an ISO date and the rest from index 11 is the
        // time, as the parse and substring checks below rely on.
        String checkIn = ((TextView) Bookings.view(rooms, "tv_ruzhushijian")).getText().toString();
        Bookings.click(book);
        // The stay length is the last check on the room screen. 2 nights are entered next.
        assertEquals(Bookings.string(R.string.string_ruzhushichang_wrong), Bookings.toast());
        Bookings.type(rooms, "et_days", "2");
        Bookings.click(book);
        Activity prices = Bookings.next(rooms);
        assertTrue(Bookings.fragment(prices) instanceof HotelPriceFragment);
        // a price for each night asked: the check-in day and the day after
        java.time.LocalDate night = java.time.LocalDate.parse(checkIn.substring(0, 10));
        List<View> nights = Bookings.rows(Bookings.list(prices));
        // 2 days asked gives exactly 2 price rows, one per night, each at 588.
        assertEquals(2, nights.size());
        assertTrue(Bookings.texts(nights.get(0)), Bookings.texts(nights.get(0)).contains(night.toString())
                && Bookings.texts(nights.get(0)).contains("588"));
        assertTrue(Bookings.texts(nights.get(1)), Bookings.texts(nights.get(1)).contains(night.plusDays(1).toString())
                && Bookings.texts(nights.get(1)).contains("588"));
        Bookings.click(prices, "btn_commit");
        Activity form = Bookings.next(prices);
        assertTrue(Bookings.fragment(form) instanceof HotelBookFragment);
        Bookings.type(form, "et_name", "张三");
        Bookings.type(form, "et_room_count", "1");
        Bookings.type(form, "et_adult_count", "2");
        Bookings.click(form, "btn_post");
        // Name, room count and adult count are not enough. A children count is required, even 0.
        assertEquals(Bookings.string(R.string.string_children_count_wrong), Bookings.toast());
        Bookings.type(form, "et_children_count", "0");
        Bookings.type(form, "et_surname", "ZHANG");
        Bookings.type(form, "et_firstname", "SAN");
        Bookings.click(form, "btn_post");
        assertEquals(Bookings.string(R.string.string_book_success), Bookings.toast());
        // the booking closes the form and the price and room screens behind it
        assertTrue(form.isFinishing() && prices.isFinishing() && rooms.isFinishing());
        // The new booking is taken at index 1, after the seeded entry at index 0.
        JsonObject made = server.store().getAsJsonObject("bookings").getAsJsonArray("hotelBooks").get(1).getAsJsonObject();
        assertEquals("DLX", made.get("roomTypeId").getAsString());
        assertEquals("13800138000", made.get("phone").getAsString());
        // startTime joins the check-in date with T12:00:00, whatever hour was picked. arrtime
        // keeps the picked time: a check-in shown as "D HH:mm" gives startTime "DT12:00:00" and
        // arrtime "HH:mm".
        assertEquals(checkIn.substring(0, 10) + "T12:00:00", made.get("startTime").getAsString());
        assertEquals(checkIn.substring(11), made.get("arrtime").getAsString());
        ActivityStartHelper.goActivityWhickNestSomefragment(host, MineHotelFragment.class, null);
        Activity mine = Bookings.next(host);
        assertTrue(Bookings.texts(mine), Bookings.texts(mine).contains("ZHANG"));
        // the booking is listed with the time it was made
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        View row = null;
        // The booking's row is found by its stored orderId. If no row matches, row stays null and
        // the assertion fails.
        for (View r : Bookings.rows(Bookings.list(mine))) {
            if (Bookings.texts(r).contains(made.get("orderId").getAsString())) {
                row = r;
            }
        }
        assertTrue(Bookings.texts(mine), row != null
                && ((TextView) Bookings.view(row, "tv_book_date")).getText().toString().startsWith(today));
    }

    @Test
    public void bookABarTicketAndCancelIt() throws Exception {
        server = Bookings.start(true);
        // Page 36 is the bar. It needs the member signed in, which start(true) provides here.
        Activity bar = Bookings.page(36);
        assertTrue(Bookings.fragment(bar) instanceof JiuBaFragment);
        Bookings.click(bar, "ll_btn1");
        Activity book = Bookings.next(bar);
        assertTrue(Bookings.fragment(book) instanceof BookBarFragment);
        // The date shown on the booking screen is the one btn_book_tomorrow must store as
        // bookDate.
        assertTrue(Bookings.texts(book), Bookings.texts(book).contains("2026-12-18"));
        Bookings.click(book, "btn_book_tomorrow");
        assertEquals(Bookings.string(R.string.string_line_success), Bookings.toast());
        JsonArray books = server.store().getAsJsonObject("bookings").getAsJsonArray("barBooks");
        // Index 1, after the seeded bar booking at index 0.
        JsonObject made = books.get(1).getAsJsonObject();
        assertEquals("2026-12-18", made.get("bookDate").getAsString());
        assertEquals("13800138000", made.get("mob").getAsString());

        // The bar page's ll_btn2 opens the member's bar bookings.
        Bookings.click(bar, "ll_btn2");
        Activity mine = Bookings.next(bar);
        assertTrue(Bookings.fragment(mine) instanceof MineBarFragment);
        View row = null;
        for (View r : Bookings.rows(Bookings.list(mine))) {
            if (Bookings.texts(r).contains("2026-12-18")) {
                row = r;
            }
        }
        // The list must show the other date the test names as well as the new one.
        assertTrue(Bookings.texts(mine), row != null && Bookings.texts(mine).contains("2026-12-10"));
        Bookings.click(Bookings.view(row, "btn_cancel"));
        assertEquals(Bookings.string(R.string.string_quxiaochenggong), Bookings.toast());
        // Cancelling sets the stored booking's status to -1, read again from the same object.
        assertEquals(-1, made.get("status").getAsInt());
    }

    @Test
    public void barBookingNeedsLogin() throws Exception {
        server = Bookings.start(false);
        Activity shown = Bookings.page(36);
        // Compared by class name as a string, so no Login class reference is needed.
        assertEquals("com.bradetec.kingmo.activity.old.Login", shown.getClass().getName());
    }

    @Test
    public void fitnessCourses() throws Exception {
        server = Bookings.start(true);
        Activity fitness = Bookings.page(34);
        // Page 34 is fitness. ll_btn2 lists the courses to buy and ll_btn3 the member's bought
        // ones.
        assertTrue(Bookings.fragment(fitness) instanceof FitnessFragment);
        assertTrue(Bookings.texts(fitness), Bookings.texts(fitness).contains("活力健身"));
        Bookings.click(fitness, "ll_btn2");
        Activity buy = Bookings.next(fitness);
        assertTrue(Bookings.fragment(buy) instanceof BuyFitnessCourseFragment);
        String shown = Bookings.texts(buy);
        // Park tickets must not appear among the courses. The 成长湾单人票 name is used to check that.
        assertTrue(shown, shown.contains("瑜伽月卡") && shown.contains("私教体验课") && !shown.contains("成长湾单人票"));
        // a course opens the coupon page (a web template) on its id, where it is bought
        Bookings.click(Bookings.rows(Bookings.list(buy)).get(0));
        Activity page = Bookings.next(buy);
        assertTrue(Bookings.fragment(page) instanceof BrowserFragment);
        // Read from a BrowserJSHelper on the new page. The first course's id must arrive as the
        // coupon page parameter.
        assertEquals("7001", new BrowserJSHelper(page).getCouponPageParamter());
        // my courses: the member's own bought courses (not another member's, not the park's tickets)
        Bookings.click(fitness, "ll_btn3");
        Activity mine = Bookings.next(fitness);
        assertTrue(Bookings.fragment(mine) instanceof BoughtItemsFragment);
        shown = Bookings.texts(mine);
        // Only 瑜伽月卡 of the two courses is expected, and none of the park's tickets.
        assertTrue(shown, shown.contains("瑜伽月卡") && !shown.contains("私教体验课") && !shown.contains("成长湾亲子票"));
    }

    @Test
    public void kidsParkTickets() throws Exception {
        server = Bookings.start(true);
        // Page 39 is the kids' park. Here ll_btn3 opens tickets to buy and ll_btn4 the member's
        // own tickets, both compared by name.
        Activity park = Bookings.page(39);
        assertTrue(Bookings.fragment(park) instanceof GrowingBayFragment);
        assertTrue(Bookings.texts(park), Bookings.texts(park).contains("成长湾"));
        Bookings.click(park, "ll_btn3");
        Activity buy = Bookings.next(park);
        assertTrue(Bookings.fragment(buy) instanceof BuyGrowingBayTicketFragment);
        String shown = Bookings.texts(buy);
        assertTrue(shown, shown.contains("成长湾单人票") && shown.contains("成长湾亲子票") && !shown.contains("瑜伽月卡"));
        // my tickets: the member's own bought tickets
        Bookings.click(park, "ll_btn4");
        Activity mine = Bookings.next(park);
        assertTrue(Bookings.fragment(mine) instanceof BoughtItemsFragment);
        shown = Bookings.texts(mine);
        assertTrue(shown, shown.contains("成长湾亲子票") && !shown.contains("成长湾单人票") && !shown.contains("瑜伽月卡"));
    }
}
