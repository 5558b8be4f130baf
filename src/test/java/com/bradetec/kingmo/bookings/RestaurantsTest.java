/*
 * Covers the restaurant screens from in-app page 17 with a logged-in member. The tests browse a
 * restaurant's details, dishes and comments, write a comment with a photo, book a table and order
 * dishes, and also run twice with the server already stopped. restaurantDetails opens the first
 * listed restaurant and is shared by three tests. After each test, stop shuts the server and
 * clears DishOrderHelper, which keeps the ordered dish counts across screens.
 */
package com.bradetec.kingmo.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.fragment.canting.CommentRestaurantListFragment;
import com.bradetec.kingmo.fragment.canting.MemberOrderDishDetailFragment;
import com.bradetec.kingmo.fragment.canting.MemberOrderDishListFragment;
import com.bradetec.kingmo.fragment.canting.MemberRestaurantBookListFragment;
import com.bradetec.kingmo.fragment.canting.OrderDishesCollectFragment;
import com.bradetec.kingmo.fragment.canting.OrderDishesFragment;
import com.bradetec.kingmo.fragment.canting.RestaurantBookFragment;
import com.bradetec.kingmo.fragment.details.CanTingDetailsFragment;
import com.bradetec.kingmo.fragment.details.DisheDeatilsFragment;
import com.bradetec.kingmo.helper.DishOrderHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MallServer;

/** Browse restaurants, dishes and comments; book a table; order dishes. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {

    private MallServer server;

    @After
    public void stop() {
        server.stop();
        // Without this, the two dishes added in orderDishes would still be counted in a later
        // test.
        DishOrderHelper.clear();
    }

    /** Page 17 lists the restaurants; a row opens its details with dishes and comments. */
    private Activity restaurantDetails() throws Exception {
        server = Bookings.start(true);
        Activity list = Bookings.page(17);
        String shown = Bookings.texts(list);
        // Both seeded restaurants must be listed before one is opened.
        assertTrue(shown, shown.contains("粤香楼") && shown.contains("鮨一"));
        View row = Bookings.rows(Bookings.list(list)).get(0);
        // The tap goes to the row's shop_info area, which is where the details are expected to
        // open from.
        Bookings.click(Bookings.view(row, "shop_info"));
        Activity details = Bookings.next(list);
        assertTrue(Bookings.fragment(details) instanceof CanTingDetailsFragment);
        return details;
    }

    @Test
    public void browseRestaurantDishesAndComments() throws Exception {
        Activity details = restaurantDetails();
        String shown = Bookings.texts(details);
        // The details show the seeded comment count in brackets, 2, the average score 4.5 and the
        // shop's location.
        assertTrue(shown, shown.contains("粤香楼") && shown.contains("(2)") && shown.contains("味道很好")
                && shown.contains("4.5分") && shown.contains("L3-301"));
        // comment_linear opens the full comment list, which also holds a comment not shown in the
        // details.
        Bookings.click(details, "comment_linear");
        Activity comments = Bookings.next(details);
        assertTrue(Bookings.fragment(comments) instanceof CommentRestaurantListFragment);
        shown = Bookings.texts(comments);
        assertTrue(shown, shown.contains("上菜有点慢"));

        // a dish of the restaurant opens its details
        Bookings.click(Bookings.rows((AdapterView<?>) Bookings.view(details, "gv_gift_gridview")).get(0));
        Activity dish = Bookings.next(details);
        assertTrue(Bookings.fragment(dish) instanceof DisheDeatilsFragment);
        shown = Bookings.texts(dish);
        assertTrue(shown, shown.contains("白切鸡") && shown.contains("68"));

        // a new comment (from the restaurant's web page, at the default 3 stars): the details count and score it
        new BrowserJSInterface(details).restaurantComment("101");
        Activity write = Bookings.next(details);
        Bookings.type(write, "et_comment_description", "环境不错");
        // with a photo taken through the add-image button, which the posted comment carries
        Bookings.click(write, "ivAddImage");
        // Item 0 of the add-image chooser starts a request for a result, which the test answers
        // with a 40 by 30 bitmap in the data extra.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Shadows.shadowOf(write).receiveResult(Shadows.shadowOf(write).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Waits up to 10 seconds for the picture to appear in layoutPicContainer before saving, so
        // the posted comment carries it.
        Ui.until(() -> ((ViewGroup) write.findViewById(R.id.layoutPicContainer)).getChildCount() > 0, 10000);
        Bookings.click(write, "toolbar_right");
        Ui.aMinuteLater();
        // Reopening the details through the web-page bridge loads them again, so the count and
        // score come fresh from the server.
        new BrowserJSInterface(details).openFoodInfo("101");
        shown = Bookings.texts(Bookings.next(details));
        // Worked example: the two seeded comments averaging 4.5 sum to 9. Adding one at 3 stars
        // gives 12 over 3 comments, hence (3) and 4.0.
        assertTrue(shown, shown.contains("(3)") && shown.contains("4.0分"));
        JsonArray made = server.store().getAsJsonObject("bookings").getAsJsonArray("restaurants").get(0)
                .getAsJsonObject().getAsJsonArray("comments");
        // Index 2 is the new comment after the two seeded ones; its first image must be an
        // uploaded picture address on the server.
        assertTrue(made.get(2).getAsJsonObject().getAsJsonArray("images").get(0).getAsString()
                .startsWith("https://m.mall.example/upload/"));
    }

    @Test
    public void listShowsNoDataWhenTheServerFails() throws Exception {
        server = Bookings.start(true);
        // Stopping the server after Bookings.start keeps the mall and login in place but makes
        // page 17's list request fail. The list then shows the connection-error text and no
        // restaurant.
        server.stop();
        Activity list = Bookings.page(17);
        String shown = Bookings.texts(list);
        assertTrue(shown, !shown.contains("粤香楼")
                && shown.contains(Bookings.string(R.string.my_message_serverconnectionerror)));
    }

    @Test
    public void detailsThatFailToLoadTakeTapsOnPhoneAndFavourite() throws Exception {
        server = Bookings.start(true);
        server.stop();
        Activity list = Bookings.page(17);
        new BrowserJSInterface(list).openFoodInfo("101"); // a restaurant's web page opens its details
        // The details cannot load with the server stopped.
        Activity details = Bookings.next(list);
        Bookings.click(details, "tel_relative");
        Bookings.click(details, "collect_relative");
        // With nothing loaded, tapping the phone and favourite areas must start no activity.
        assertEquals(null, org.robolectric.Shadows.shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void bookATable() throws Exception {
        Activity details = restaurantDetails();
        Bookings.click(details, "order_zuo_relative");
        Activity book = Bookings.next(details);
        assertTrue(Bookings.fragment(book) instanceof RestaurantBookFragment);
        // the rules: a name, in Chinese; a mobile number; a number of people (one or more); a reach time
        Bookings.click(book, "btn_submit");
        // Each tap of btn_submit stops at the first unmet rule, so the fields are filled one at a
        // time and each toast names that rule.
        assertEquals(Bookings.string(R.string.fragment_restaurant_book_input_name_hint), Bookings.toast());
        // Latin letters pass the name-present rule but fail the Chinese-name rule.
        Bookings.type(book, "et_name", "Tom");
        Bookings.click(book, "btn_submit");
        assertEquals(Bookings.string(R.string.fragment_restaurant_book_input_namechinese_hint), Bookings.toast());
        Bookings.type(book, "et_name", "李四");
        Bookings.type(book, "et_phone", "12345");
        Bookings.click(book, "btn_submit");
        assertEquals(Bookings.string(R.string.fragment_restaurant_book_input_phoneerror_hint), Bookings.toast());
        Bookings.type(book, "et_phone", "13900001111");
        // 0 fails the one-or-more people rule.
        Bookings.type(book, "et_people", "0");
        Bookings.click(book, "btn_submit");
        assertEquals(Bookings.string(R.string.fragment_restaurant_book_input_peopleerror_hint), Bookings.toast());
        Bookings.type(book, "et_people", "3");
        Bookings.click(book, "btn_submit");
        assertEquals(Bookings.string(R.string.fragment_restaurant_book_input_reachtime_hint), Bookings.toast());
        // The reach time comes from a picker dialog; accepting its preset value is enough to pass.
        Bookings.click(book, "tv_reachtime");
        Bookings.pressPositive();
        Bookings.click(book, "btn_submit");
        assertEquals(Bookings.string(R.string.fragment_restaurant_book_submit_success), Bookings.toast());
        JsonArray books = server.store().getAsJsonObject("bookings").getAsJsonArray("restaurantBooks");
        // The new booking is the last one stored.
        assertEquals("李四", books.get(books.size() - 1).getAsJsonObject().get("name").getAsString());
        Activity mine = Bookings.next(book);
        assertTrue(Bookings.fragment(mine) instanceof MemberRestaurantBookListFragment);
        String shown = Bookings.texts(mine);
        // Passes if either the booker's name or the status text is shown.
        assertTrue(shown, shown.contains("李四") || shown.contains("待确认"));
    }

    @Test
    public void orderDishes() throws Exception {
        Activity details = restaurantDetails();
        Bookings.click(details, "dian_food_relative");
        Activity order = Bookings.next(details);
        assertTrue(Bookings.fragment(order) instanceof OrderDishesFragment);
        String shown = Bookings.texts(order);
        assertTrue(shown, shown.contains("白切鸡") && shown.contains("热菜") && shown.contains("饮品"));
        // nothing ordered yet: the summary won't open
        Bookings.click(order, "btn_order_collect");
        assertEquals(Bookings.string(R.string.fragment_order_dishes_not_ordered), Bookings.toast());
        // The first row of the order list holds a nested list of dishes, which list finds inside
        // the row.
        View dishes = Bookings.list(Bookings.rows(Bookings.list(order)).get(0));
        assertNotNull(dishes);
        Bookings.click(Bookings.view(Bookings.rows((AdapterView<?>) dishes).get(0), "iv_add_dish"));
        Bookings.click(Bookings.view(Bookings.rows((AdapterView<?>) dishes).get(0), "iv_add_dish"));
        // Two taps on the first dish's add button give a total count of 2.
        assertEquals(2, DishOrderHelper.getTotalCount());
        Bookings.click(order, "btn_order_collect");
        Activity collect = Bookings.next(order);
        assertTrue(Bookings.fragment(collect) instanceof OrderDishesCollectFragment);
        Bookings.click(collect, "btn_order_collect");
        assertEquals(Bookings.string(R.string.fragment_dishes_collect_success), Bookings.toast());
        JsonArray orders = server.store().getAsJsonObject("bookings").getAsJsonArray("dishOrders");
        // The seed holds one dish order, so the new one is at index 1.
        assertEquals(2, orders.size());
        // Two of the 68 dish: 2 × 68 = 136, stored as a string.
        assertEquals("136", orders.get(1).getAsJsonObject().get("totalPrice").getAsString());
        Activity mine = Bookings.next(collect);
        assertTrue(Bookings.fragment(mine) instanceof MemberOrderDishListFragment);
        // the new order's details name the dishes ordered
        View row = null;
        // Keeps the last row showing 136, the new order's total.
        for (View r : Bookings.rows(Bookings.list(mine))) {
            if (Bookings.texts(r).contains("136")) {
                row = r;
            }
        }
        assertNotNull(Bookings.texts(mine), row);
        Bookings.click(row);
        Activity detail = Bookings.next(mine);
        assertTrue(Bookings.fragment(detail) instanceof MemberOrderDishDetailFragment);
        shown = Bookings.texts(detail);
        // ×2 shows the quantity ordered, and a dish that was not ordered must not be listed.
        assertTrue(shown, shown.contains("白切鸡") && shown.contains("×2") && !shown.contains("菜心"));
    }
}
