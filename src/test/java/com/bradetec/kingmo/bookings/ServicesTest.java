/*
 * Drives the mall app's service screens under Robolectric against a MallServer, then checks what
 * the screens show or toast and what the server's store recorded. Every test begins with hub(),
 * which starts the server, opens page 41 and checks that it holds FuWuFragment. open() then finds
 * a service tile on that hub by its tag, clicks it and returns the activity it started. Checks on
 * bookings read the store's JSON arrays directly, and the tests find the new entry by index.
 */
package com.bradetec.kingmo.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.fragment.fuwu.FuWuFragment;
import com.bradetec.kingmo.fragment.fuwu.LiPinBaoZhuangYuYueFragment;
import com.bradetec.kingmo.fragment.fuwu.YiShiWuPinDengJiFragment;
import com.bradetec.kingmo.fragment.fuwu.YiShiWuPinGongGaoFragment;
import com.bradetec.kingmo.fragment.fuwu.YuJieTongCheLunYiFragment;
import com.bradetec.kingmo.fragment.wode.MyServiceFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MallServer;

/** The services hub (page 41), booking a service, a stroller, lost-item notices, my service bookings. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Set by hub() in every test, and replaced partway through bookAStroller. If it were still
     * null, stop() would throw a NullPointerException.
     */
    private MallServer server;

    @After
    public void stop() {
        server.stop();
    }

    private Activity hub() throws Exception {
        // Every services test passes true. In VenuesTest, start(false) leaves the bar page on the
        // Login activity, so these screens need true.
        server = Bookings.start(true);
        Activity hub = Bookings.page(41);
        // Fails fast, before any tile lookup, if page 41 is not the services hub.
        assertTrue(Bookings.fragment(hub) instanceof FuWuFragment);
        return hub;
    }

    /** The hub's tile for a service (the tiles carry the service's name). */
    private Activity open(Activity hub, String service) {
        // Tiles are matched by the service key in their tag, not by position, so tile order does
        // not matter. The first match is clicked. If no tile matches, the test fails with the key
        // named in the message.
        AdapterView<?> grid = (AdapterView<?>) Bookings.view(hub, "gv_fuwu");
        for (View tile : Bookings.rows(grid)) {
            if (service.equals(tile.getTag())) {
                Bookings.click(tile);
                return Bookings.next(hub);
            }
        }
        throw new AssertionError("no tile " + service);
    }

    @Test
    public void hubShowsTheMallsServices() throws Exception {
        Activity hub = hub();
        AdapterView<?> grid = (AdapterView<?>) Bookings.view(hub, "gv_fuwu");
        // of the six the mall offers, the app shows stroller, gift wrap and the two lost-item tiles
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void registerALostItem() throws Exception {
        Activity form = open(hub(), "lost_objects_regist");
        assertTrue(Bookings.fragment(form) instanceof YiShiWuPinDengJiFragment);
        LinearLayout rows = (LinearLayout) Bookings.view(form, "list_content");
        // Rows 0 to 3 are filled below as item name, place, owner name and phone.
        assertEquals(4, rows.getChildCount());
        // every field is needed; the phone comes filled in with the member's
        Bookings.click(form, "btn_post");
        // Posting an empty form gives a toast that names the item-name field first. The toast is
        // also the assertion message, so a failure prints it.
        assertTrue(Bookings.toast(), Bookings.toast().contains("物品名称"));
        ((EditText) Bookings.view(rows.getChildAt(0), "fuwu_content")).setText("蓝色雨伞");
        ((EditText) Bookings.view(rows.getChildAt(1), "fuwu_content")).setText("L3 电梯口");
        ((EditText) Bookings.view(rows.getChildAt(2), "fuwu_content")).setText("张三");
        // The phone is the only row the test leaves alone. It must already hold the member's
        // number.
        assertEquals("13800138000", ((EditText) Bookings.view(rows.getChildAt(3), "fuwu_content")).getText().toString());
        Bookings.click(form, "btn_post");
        assertEquals(Bookings.string(R.string.string_lost_regist_success), Bookings.toast());
        JsonArray books = server.store().getAsJsonObject("bookings").getAsJsonArray("serviceBooks");
        // The new booking is taken as the last entry, so the test works whatever number of service
        // bookings the seed holds.
        JsonObject made = books.get(books.size() - 1).getAsJsonObject();
        assertEquals("lost_objects_regist", made.get("serviceName").getAsString());
        assertEquals("蓝色雨伞", made.getAsJsonArray("items").get(0).getAsJsonObject().get("value").getAsString());
        // Stored items hold at least five entries, one more than the four rows on screen. Index 4
        // holds "30", which the test never typed.
        assertEquals("30", made.getAsJsonArray("items").get(4).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void bookAStroller() throws Exception {
        Activity form = open(hub(), "chair");
        assertTrue(Bookings.fragment(form) instanceof YuJieTongCheLunYiFragment);
        Bookings.click(form, "btn_post");
        // With nothing filled in, the name is checked first.
        assertEquals(Bookings.string(R.string.string_name_wrong), Bookings.toast());
        Bookings.type(form, "et_gukexingming", "张三");
        // the stroller is chosen at the start; the wheelchair's label takes its place
        Bookings.click(form, "tv_lunyi");
        Bookings.click(form, "btn_post");
        // Once the name and chair type are set, the missing time is the next check.
        assertEquals(Bookings.string(R.string.string_yujieshijian_wrong), Bookings.toast());
        // a time more than 3 days ahead is refused
        Bookings.click(form, "ll_jicunshijian");
        // Turning the year wheel by one puts the time far past the 3-day limit. The picker refuses
        // it with its own toast and sets no time, as the next post confirms.
        Bookings.turnYear(1);
        Bookings.pressPositive();
        assertEquals("抱歉,只能提前3天预约", Bookings.toast());
        Bookings.click(form, "btn_post");
        assertEquals(Bookings.string(R.string.string_yujieshijian_wrong), Bookings.toast());
        Bookings.click(form, "ll_jicunshijian");
        // Confirming the picker without turning it keeps its starting value, and the later
        // successful post accepts that value.
        Bookings.pressPositive();
        // with the server down the booking fails and the form stays with its entries
        server.stop();
        Bookings.click(form, "btn_post");
        assertEquals(Bookings.string(R.string.string_api_failure), Bookings.toast());
        // A failed post keeps the form open and keeps its entries, so the retry below does not
        // re-enter anything.
        assertTrue(!form.isFinishing());
        // A fresh server from the same seed directory replaces the stopped one in the field, so
        // @After stops this one.
        server = MallServer.startForApp("src/test/resources/seed");
        Bookings.click(form, "btn_post");
        assertEquals(Bookings.string(R.string.string_post_success), Bookings.toast());
        JsonArray books = server.store().getAsJsonObject("bookings").getAsJsonArray("chairBooks");
        // Index 1, not the last entry. The seed's chair booking sits at index 0
        // (refusedStrollerBookingShowsTheReason edits it), so the new booking comes second.
        JsonObject made = books.get(1).getAsJsonObject();
        // The store records "wheel" because the wheelchair label was clicked.
        assertEquals("wheel", made.get("chairType").getAsString());
        assertEquals("张三", made.get("contactPerson").getAsString());
        assertEquals("13800138000", made.get("contactMob").getAsString());
    }

    @Test
    public void lostItemNotices() throws Exception {
        Activity notices = open(hub(), "lost_objects_notice");
        assertTrue(Bookings.fragment(notices) instanceof YiShiWuPinGongGaoFragment);
        String shown = Bookings.texts(notices);
        // only the items still waiting for their owners
        assertTrue(shown, shown.contains("黑色钱包") && shown.contains("儿童水壶") && shown.contains("L2 洗手间")
                && !shown.contains("已领走的手机"));
    }

    /** A booking 3 days ahead across a year end into a leap year (30 Dec 2023 to 2 Jan 2024) counts as 3 days, within the limit. */
    @Test
    public void threeDaysAheadIntoALeapYearIsWithinTheLimit() throws Exception {
        // hub() is needed here only to start the server and reach the tiles. The interval is
        // computed directly on each fragment.
        Activity hub = hub();
        long today = new GregorianCalendar(2023, Calendar.DECEMBER, 30, 10, 0).getTimeInMillis();
        // Day-of-year runs from 364 to 2 across this year end, so subtracting day numbers would
        // not give 3. The test expects the calendar count (31st, 1st, 2nd) whatever the hours
        // (10:00 against 15:00).
        long arrive = new GregorianCalendar(2024, Calendar.JANUARY, 2, 15, 0).getTimeInMillis();
        LiPinBaoZhuangYuYueFragment giftWrap = (LiPinBaoZhuangYuYueFragment) Bookings.fragment(open(hub, "gift_pack"));
        // The argument order is (arrive, today). The same pair must give 3 on both fragments.
        assertEquals(3, giftWrap.dateInterval(arrive, today));
        YuJieTongCheLunYiFragment stroller = (YuJieTongCheLunYiFragment) Bookings.fragment(open(hub, "chair"));
        assertEquals(3, stroller.dateInterval(arrive, today));
    }

    /** A refused stroller booking shows why it was refused. */
    @Test
    public void refusedStrollerBookingShowsTheReason() throws Exception {
        Activity hub = hub();
        // The seeded chair booking is changed in the store before the list opens, so the screen
        // must map status 3 to 已拒绝 and show the refuse message.
        JsonObject book = server.store().getAsJsonObject("bookings").getAsJsonArray("chairBooks").get(0).getAsJsonObject();
        book.addProperty("status", 3);
        book.addProperty("refuseMessage", "推车已借完");
        // fuwu_linear on the hub opens my service bookings, and child_car_ll there picks the
        // stroller list.
        Bookings.click(hub, "fuwu_linear");
        Activity mine = Bookings.next(hub);
        Bookings.click(mine, "child_car_ll");
        // waitFor is given up to 5000 ms to see the refuse message, and it returns the text it
        // saw.
        String shown = Bookings.waitFor(mine, "推车已借完", 5000);
        assertTrue(shown, shown.contains("已拒绝") && shown.contains("推车已借完"));
    }

    /** Gift wrap with its photo from the camera, then my service bookings list it and cancel it. */
    @Test
    public void bookGiftWrapThenSeeAndCancelIt() throws Exception {
        Activity hub = hub();
        Activity form = open(hub, "gift_pack");
        assertTrue(Bookings.fragment(form) instanceof LiPinBaoZhuangYuYueFragment);
        // the service's items: count, arrive time and remark as rows, the photo in its own part
        LinearLayout rows = (LinearLayout) Bookings.view(form, "list_content");
        // Count is row 0, arrive time row 1 and remark row 2. Row 1 stays empty because its time
        // comes from the ll_daodianshijian picker.
        assertEquals(3, rows.getChildCount());
        ((EditText) Bookings.view(rows.getChildAt(0), "fuwu_content")).setText("2");
        ((EditText) Bookings.view(rows.getChildAt(2), "fuwu_content")).setText("生日礼物");
        Bookings.click(form, "btn_post");
        // With count and remark set but no arrive time, the time check comes first.
        assertEquals(Bookings.string(R.string.string_daodianshijian_wrong), Bookings.toast());
        Bookings.click(form, "ll_daodianshijian");
        Bookings.pressPositive();
        // The picked time is kept exactly as shown so it can be matched in the stored items and in
        // my bookings later.
        String arrive = ((TextView) Bookings.view(form, "tv_daodianshijian")).getText().toString();
        Bookings.click(form, "btn_post");
        // The photo is the last check before posting.
        assertEquals("请上传照片", Bookings.toast());

        // 拍照: the camera's answer is uploaded (app/upload) before the booking can go
        Bookings.click(form, "iv_add_pic");
        // Item 0 of the chooser dialog is the camera, as the action of the started intent
        // confirms.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An 80x60 bitmap under the "data" extra is returned as the camera result.
        Shadows.shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        // Gives the upload 1500 ms to finish before the post that depends on it.
        Ui.settle(1500);
        Bookings.click(form, "btn_post");
        assertEquals(Bookings.string(R.string.string_post_success), Bookings.toast());
        // Unlike the failed stroller post, a successful post finishes the form.
        assertTrue(form.isFinishing());
        JsonArray books = server.store().getAsJsonObject("bookings").getAsJsonArray("serviceBooks");
        JsonObject made = books.get(books.size() - 1).getAsJsonObject();
        assertEquals("gift_pack", made.get("serviceName").getAsString());
        JsonArray items = made.getAsJsonArray("items");
        assertEquals(arrive, items.get(1).getAsJsonObject().get("value").getAsString());
        // In the stored items, index 2 is the photo's .jpg name, while on screen row 2 was the
        // remark.
        assertTrue(items.get(2).getAsJsonObject().get("value").getAsString().endsWith(".jpg"));

        Bookings.click(hub, "fuwu_linear");
        Activity mine = Bookings.next(hub);
        assertTrue(Bookings.fragment(mine) instanceof MyServiceFragment);
        // package_order picks the gift-wrap list in my service bookings.
        Bookings.click(mine, "package_order");
        View row = null;
        // The loop keeps the last row that holds both the arrive time and the remark. If none
        // does, row stays null and the assertion below fails before any cancel click.
        for (View r : Bookings.rows(Bookings.list(mine))) {
            if (Bookings.texts(r).contains(arrive) && Bookings.texts(r).contains("生日礼物")) {
                row = r;
            }
        }
        // The page must also show a second time, one the test never entered.
        assertTrue(Bookings.texts(mine), row != null && Bookings.texts(mine).contains("2026-12-20 15:00"));
        Bookings.click(Bookings.view(row, "btn_cancel"));
        assertEquals(Bookings.string(R.string.string_yuyueyiquxiao), Bookings.toast());
        // made is read again after the cancel, so this relies on the store updating that same
        // JsonObject to status 7.
        assertEquals(7, made.get("status").getAsInt());
    }
}
