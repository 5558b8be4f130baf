/*
 * Exercises the shop pages against a MallServer whose JSON store the tests read directly to see
 * what the app sent. Tests sign in through MapParts and open numbered pages, or shop pages through
 * BrowserJSInterface calls. They click real views and follow each started activity with Ui.current
 * before checking its fragment. Writes such as favourites and comments are asserted both on screen
 * and in server.store() under mapPart. The helpers choose, names, shop and confirm support this
 * flow: they pick a drop-down entry, collect row titles, find a shop record by id, and press OK on
 * the latest dialog.
 */
package com.bradetec.kingmo.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.fragment.MineCollectionFragment;
import com.bradetec.kingmo.fragment.details.ShangHuDetailsFragment;
import com.bradetec.kingmo.fragment.details.ShopGoodsDetailsFragment;
import com.bradetec.kingmo.fragment.shanghu.CommentShopFragment;
import com.bradetec.kingmo.fragment.shanghu.CommentShopListFragment;
import com.bradetec.kingmo.fragment.shanghu.ShangHuFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browsing shops (details, favourite, call, comments), and my favourites. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    /**
     * Set anew by setUp for each test. shopRules stops it to make later requests fail.
     */
    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MapParts.server();
    }

    /** Page 16 lists the shops; a shop's details, favourite, call and its comments. */
    @Test
    public void browseShopThenFavouriteCallAndComment() {
        MapParts.signIn();
        Activity list = MapParts.page(MapParts.home(), 16);
        assertTrue(MapParts.fragment(list) instanceof ShangHuFragment);
        ListView shops = MapParts.list(list);
        // The unfiltered list has four shops. Row 0 is the shop with id 25, which the later
        // favourite and comment checks use.
        assertEquals(4, MapParts.count(shops));
        View starbucks = MapParts.row(shops, 0);
        assertEquals("星巴克", ((TextView) starbucks.findViewById(R.id.tv_shop_title)).getText().toString());

        // The click goes to the row's shop_item view, which is what opens the details page.
        starbucks.findViewById(R.id.shop_item).performClick();
        Activity details = Ui.current(list);
        Ui.settle(1500);
        assertTrue(MapParts.fragment(details) instanceof ShangHuDetailsFragment);
        View v = MapParts.fragment(details).getView();
        // byText searches the details fragment's view tree for three texts from the shop's record.
        assertNotNull(MapParts.byText(v, "星巴克"));
        assertNotNull(MapParts.byText(v, "餐饮美食"));
        assertNotNull(MapParts.byText(v, "A101"));

        // favourite: the server keeps it
        details.findViewById(R.id.collect_relative).performClick();
        Ui.settle(1500);
        assertEquals(View.VISIBLE, details.findViewById(R.id.care_text).getVisibility());
        // The server's record for shop 25 must have isCared set, which shows the tap reached the
        // server and did not only change the screen.
        assertTrue(shop(25).get("isCared").getAsBoolean());

        // call: asks first, then dials the shop's number
        details.findViewById(R.id.tel_relative).performClick();
        confirm();
        Intent call = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data string holds the number exactly as stored, hyphen included, after the tel:
        // scheme.
        assertEquals("tel:021-61234567", call.getDataString());

        // comments (opened from the shop's web page through the JS bridge), then a new one
        new BrowserJSInterface(details).shopCommentList("25");
        Activity comments = Ui.current(details);
        Ui.settle(1500);
        assertTrue(MapParts.fragment(comments) instanceof CommentShopListFragment);
        assertEquals(2, MapParts.count(MapParts.list(comments)));

        new BrowserJSInterface(comments).shopComment("25");
        Activity write = Ui.current(comments);
        assertTrue(MapParts.fragment(write) instanceof CommentShopFragment);
        ((EditText) write.findViewById(R.id.et_comment_description)).setText("环境不错");
        // with a photo taken through the add-image button, which the posted comment carries
        write.findViewById(R.id.ivAddImage).performClick();
        // clickOnItem(0) picks the first entry of the image dialog. The request it starts is then
        // answered by hand with RESULT_OK and a 40 by 30 bitmap under the "data" extra.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Shadows.shadowOf(write).receiveResult(Shadows.shadowOf(write).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Waits up to 10000 ms for the picture container to gain a child, since the thumbnail
        // appears only after the result is handled.
        Ui.until(() -> ((ViewGroup) write.findViewById(R.id.layoutPicContainer)).getChildCount() > 0, 10000);
        write.findViewById(R.id.toolbar_right).performClick();
        Ui.settle(1500);
        // Shop 25 had two stored comments, so the new one is third, at index 2. Its first image
        // must be an uploaded URL rather than local data.
        JsonArray posted = server.store().getAsJsonObject("mapPart").getAsJsonObject("comments").getAsJsonArray("25");
        assertEquals(3, posted.size());
        assertTrue(posted.get(2).getAsJsonObject().getAsJsonArray("images").get(0).getAsString()
                .startsWith("https://m.mall.example/upload/"));
        assertTrue(write.isFinishing());
        // the comment list (read anew after the app's minute-long GET cache) shows it under the member's nickname and today's time
        Ui.aMinuteLater();
        new BrowserJSInterface(comments).shopCommentList("25");
        Activity again = Ui.current(comments);
        Ui.settle(1500);
        // Row 2, after the two stored comments, is the one just posted.
        View made = MapParts.row(MapParts.list(again), 2);
        assertEquals("小明", ((TextView) made.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) made.findViewById(R.id.tv_time)).getText().toString()
                .startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

        // the type and floor filters: only the shops of that type, then of that type on that floor
        choose(list, R.id.ll_tab2, "服饰运动");
        assertEquals(Arrays.asList("优衣库", "耐克"), names(MapParts.list(list)));
        choose(list, R.id.ll_tab1, "2F");
        assertEquals(Arrays.asList("耐克"), names(MapParts.list(list)));
    }

    /** My favourite shops and goods, from Mine (page 6): what the member collects, and only theirs. */
    @Test
    public void myFavouritesListShopsAndGoods() {
        MapParts.signIn();
        Activity home = MapParts.home();
        // a shop and a goods collected on their pages
        new BrowserJSInterface(home).openShopInfo("27");
        Activity shop = Ui.current(home);
        Ui.settle(1500);
        shop.findViewById(R.id.collect_relative).performClick();
        Ui.settle(1500);
        Bundle bundle = new Bundle();
        bundle.putInt("id", 301);
        // The goods page gets id 301 inside a Bundle passed under the key "bundle".
        ActivityStartHelper.goActivityWhickNestSomefragment(home, ShopGoodsDetailsFragment.class, null, "bundle", bundle);
        Activity goods = Ui.current(home);
        Ui.settle(1500);
        goods.findViewById(R.id.collect_relative).performClick();
        Ui.settle(1500);

        Activity page = MapParts.page(home, 6);
        assertTrue(MapParts.fragment(page) instanceof MineCollectionFragment);
        // Three shops are listed. The final check shows that shop 27 is the third and that the
        // other two were already stored for this member.
        assertEquals(Arrays.asList("优衣库", "耐克", "屈臣氏"), names(MapParts.list(page)));
        // the goods tab
        page.findViewById(R.id.tv_used).performClick();
        Ui.settle(500);
        assertNotNull(MapParts.byText(page.getWindow().getDecorView(), "保温杯"));
        assertNotNull(MapParts.byText(page.getWindow().getDecorView(), "羊毛围巾"));

        // un-collecting takes the shop out again
        Ui.settle(600);
        // The shop activity opened earlier is still alive. Tapping its favourite again on a
        // collected shop needs confirm before the favourite is removed.
        shop.findViewById(R.id.collect_relative).performClick();
        confirm();
        Ui.settle(1000);
        // (the list itself is read again only after the app's 60-second GET cache: the member's stored favourites)
        List<String> kept = new ArrayList<>();
        for (com.google.gson.JsonElement e : server.store().getAsJsonObject("mapPart").getAsJsonObject("collect")
                .getAsJsonArray("shops")) {
            // Only entries of member "1" are kept, so favourites of other members in the same
            // array do not change the expected list.
            if ("1".equals(e.getAsJsonObject().get("memberId").getAsString())) {
                kept.add(e.getAsJsonObject().getAsJsonObject("shop").get("name").getAsString());
            }
        }
        assertEquals(Arrays.asList("优衣库", "耐克"), kept);

        // another member has none of these
        new LoginHelper(RuntimeEnvironment.getApplication()).saveAllUserInfo(new Gson().fromJson(
                "{\"id\":2,\"name\":\"13800000002\",\"phone\":\"13800000002\"}", UserInfoSimple.class));
        Activity other = MapParts.page(home, 6);
        assertTrue(MapParts.fragment(other) instanceof MineCollectionFragment);
        assertNull(MapParts.byText(other.getWindow().getDecorView(), "优衣库"));
        other.findViewById(R.id.tv_used).performClick();
        Ui.settle(500);
        assertNull(MapParts.byText(other.getWindow().getDecorView(), "保温杯"));
    }

    @Test
    public void shopRules() {
        // uncare asks first and then clears the favourite
        MapParts.signIn();
        Activity home = MapParts.home();
        new BrowserJSInterface(home).openShopInfo("26");
        Activity details = Ui.current(home);
        Ui.settle(1500);
        // Shop 26's phone tap ends in a dialog with this fixed text rather than the call
        // confirmation seen for shop 25.
        details.findViewById(R.id.tel_relative).performClick();
        assertNotNull(MapParts.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "商家未留联系电话"));

        // an empty comment or one over 140 characters is refused before anything is sent
        new BrowserJSInterface(home).shopComment("26");
        Activity write = Ui.current(details);
        write.findViewById(R.id.toolbar_right).performClick();
        assertEquals(write.getString(R.string.fragment_comment_shop_empty_comment), ShadowToast.getTextOfLatestToast());
        // Builds 141 characters, one more than the 140 allowed, so the length check is hit rather
        // than the empty one.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 141; i++) {
            longText.append('好');
        }
        ((EditText) write.findViewById(R.id.et_comment_description)).setText(longText);
        write.findViewById(R.id.toolbar_right).performClick();
        assertEquals(write.getString(R.string.fragment_comment_shop_comment_toolong), ShadowToast.getTextOfLatestToast());
        // Shop 26's comment array is still empty, so neither refused attempt reached the server.
        assertEquals(0, server.store().getAsJsonObject("mapPart").getAsJsonObject("comments").getAsJsonArray("26").size());

        // the server is gone: the favourite stays as it was and says so
        server.stop();
        details.findViewById(R.id.collect_relative).performClick();
        Ui.settle(3000);
        assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, details.findViewById(R.id.care_text).getVisibility());
    }

    /** Picks an entry of one of the list's two drop-downs (floor: ll_tab1, type: ll_tab2) as a user taps it. */
    private static void choose(Activity list, int tab, String entry) {
        // The drop-down is found as the application's latest PopupWindow, and the entry is clicked
        // by its text inside that popup before a one-second settle.
        Ui.click(list.findViewById(tab));
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Ui.click(Ui.text(pop.getContentView(), entry));
        Ui.settle(1000);
    }

    /**
     * Reads tv_shop_title row by row for every position MapParts.count reports, keeping list
     * order.
     */
    private static List<String> names(ListView shops) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < MapParts.count(shops); i++) {
            names.add(((TextView) MapParts.row(shops, i).findViewById(R.id.tv_shop_title)).getText().toString());
        }
        return names;
    }

    /**
     * Scans mapPart.shops in the server's live store by integer id. Returns null when no shop has
     * that id.
     */
    private JsonObject shop(int id) {
        for (com.google.gson.JsonElement e : server.store().getAsJsonObject("mapPart").getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void confirm() {
        // Finds the button whose text is the app's R.string.ok in the latest dialog's window and
        // clicks it. The 300 ms settle lets the action it starts run.
        Dialog d = ShadowDialog.getLatestDialog();
        View ok = MapParts.byText(d.getWindow().getDecorView(), d.getContext().getString(R.string.ok));
        ok.performClick();
        Ui.settle(300);
    }
}
