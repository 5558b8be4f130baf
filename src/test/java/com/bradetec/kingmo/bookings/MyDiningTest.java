/*
 * Reaches my dining with a logged-in member, through the home page's avatar area and then the Mine
 * page, and checks its three tabs. From the first order it opens the order details and then the
 * comment screen. There it checks that an empty comment is refused with a toast, posts a comment
 * and reads it back from the server's store. The stored comment must carry the member's nickname
 * from the account seed and a time in seconds close to now.
 */
package com.bradetec.kingmo.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.fragment.MineCantingFragment;
import com.bradetec.kingmo.fragment.canting.CommentRestaurantFragment;
import com.bradetec.kingmo.fragment.canting.MemberOrderDishDetailFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MallServer;

/** My dining, opened from the Mine page: my table bookings and my dish orders (and commenting on one). */
@RunWith(RobolectricTestRunner.class)
public class MyDiningTest {

    private MallServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void myBookingsAndOrders() throws Exception {
        server = Bookings.start(true);
        // the home page's avatar area opens the Mine page, whose "my restaurant" entry opens my dining
        MainActivity main = Ui.main();
        Ui.click(main.findViewById(R.id.rl_icon));
        Activity minePage = Bookings.next(main);
        Ui.click(minePage.findViewById(R.id.ll_mine_restaurant));
        Activity mine = Bookings.next(minePage);
        assertTrue(Bookings.fragment(mine) instanceof MineCantingFragment);
        String shown = Bookings.texts(mine);
        // texts joins every visible text with a bar, so the three tab titles must appear back to
        // back in this order.
        assertTrue(shown, shown.contains("排号|订座|点餐|"));
        Bookings.click(mine, "btn_tab2");
        shown = Bookings.texts(mine);
        // The second tab is expected to show the seeded booking's restaurant, its status and its
        // people count of 4.
        assertTrue(shown, shown.contains("粤香楼") && shown.contains("已确认") && shown.contains("|人数：4|"));
        Bookings.click(mine, "btn_tab3");
        shown = Bookings.texts(mine);
        // The third tab shows the seeded dish order, with the restaurant and the total 96.
        assertTrue(shown, shown.contains("粤香楼") && shown.contains("96"));

        // an order opens its details, from where the restaurant is commented on
        Bookings.click(Bookings.rows(Bookings.list(mine)).get(0));
        Activity order = Bookings.next(mine);
        assertTrue(Bookings.fragment(order) instanceof MemberOrderDishDetailFragment);
        assertTrue(Bookings.texts(order), Bookings.texts(order).contains("白切鸡"));
        Bookings.click(order, "btn_order_comment");
        Activity comment = Bookings.next(order);
        assertTrue(Bookings.fragment(comment) instanceof CommentRestaurantFragment);
        Bookings.click(comment, "toolbar_right");
        // Saving with an empty description raises the empty-comment toast.
        assertEquals(Bookings.string(R.string.fragment_comment_shop_empty_comment), Bookings.toast());
        Bookings.type(comment, "et_comment_description", "环境不错");
        Bookings.click(comment, "toolbar_right");
        // The new comment is the last one stored on the first seeded restaurant.
        JsonArray comments = server.store().getAsJsonObject("bookings").getAsJsonArray("restaurants")
                .get(0).getAsJsonObject().getAsJsonArray("comments");
        JsonObject made = comments.get(comments.size() - 1).getAsJsonObject();
        assertEquals("环境不错", made.get("comments").getAsString());
        // under the member's own nickname, at the time it was made (in seconds, as the app reads it)
        JsonObject member = null;
        // Finds the seeded member whose id matches Bookings.MEMBER, the one Bookings.start logged
        // in.
        for (JsonElement m : server.store().getAsJsonObject("account").getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("id").getAsInt() == Bookings.MEMBER) {
                member = m.getAsJsonObject();
            }
        }
        assertEquals(member.get("nickname").getAsString(), made.get("nickname").getAsString());
        // Allows 600 seconds of slack; a time stored in milliseconds would be off by far more than
        // that and fail.
        assertTrue(made.toString(), Math.abs(System.currentTimeMillis() / 1000 - made.get("commentTime").getAsLong()) < 600);
    }
}
