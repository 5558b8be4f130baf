/*
 * Robolectric tests that drive the group-buying page, a shop's goods list and the goods details
 * through the app's own entry points (the custom-action router, the browser JS interface and the
 * fragment starter). They then check both what the screens show and what the MallServer store
 * holds afterwards. Each test starts from a plain host activity from Screens.host and picks up the
 * screen it opened with Screens.next, which fails the test if nothing opened. The favourite checks
 * read goods back through goods(id), so a click's effect is proven on the data as well as on the
 * toggled view.
 */
package com.bradetec.kingmo.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.fragment.details.ShopGoodsDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MallServer;

/** Group buying (page 45) -> columns -> a subject's goods; goods details and favourites. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        // Reassigned before every test, so each test reads the store of the server started for it
        // from the seed directory.
        server = MallServer.startForApp("src/test/resources/seed");
    }

    @Test
    public void groupBuyColumnsOpenASubjectWithItsGoods() {
        Activity host = Screens.host();
        new UmengCustomClickHelper().dealWithCustomAction(host, new CustomActionParam(3, "45"));
        Activity groupBuy = Screens.next(host);

        assertTrue(Screens.shows(groupBuy, "精选专题"));
        assertTrue("a column without subjects is left out", !Screens.shows(groupBuy, "空栏目"));

        // The icon's click must open a new screen: Screens.next throws an AssertionError when the
        // activity it returns is still the group-buying page.
        groupBuy.findViewById(R.id.iv_icon_1_grid2).performClick();
        Activity subject = Screens.next(groupBuy);
        assertTrue(Screens.shows(subject, "冬季特卖"));
        assertTrue(Screens.shows(subject, "羊毛围巾"));
        assertTrue(Screens.shows(subject, "¥129.00"));
        assertTrue(Screens.shows(subject, "已抢35件"));
    }

    @Test
    public void aShopsGoodsListShowsOnlyThatShopsGoods() {
        Activity host = Screens.host();
        new BrowserJSInterface(host).openShopGoods("61"); // a shop page's JS opens its goods
        Activity goods = Screens.next(host);
        assertTrue(Screens.shows(goods, "羊毛围巾"));
        assertTrue(Screens.shows(goods, "加厚手套"));
        assertTrue(!Screens.shows(goods, "香薰蜡烛"));
    }

    @Test
    public void goodsDetailsAddAndRemoveAFavourite() {
        Activity host = Screens.host();
        Screens.login(host);
        Activity details = openGoods(host, 301);

        assertTrue(Screens.shows(details, "羊毛围巾"));
        assertTrue(Screens.shows(details, "暖冬服饰"));
        assertTrue(Screens.shows(details, "¥129.00"));
        // Goods 301 starts uncollected, so the not-cared layout is visible before the first click.
        assertEquals(View.VISIBLE, details.findViewById(R.id.no_care_linear).getVisibility());

        details.findViewById(R.id.collect_relative).performClick();
        // The checks wait 1500 ms first so the favourite request has answered before the view and
        // the store are read.
        com.bradetec.kingmo.Ui.settle(1500);
        assertEquals(View.VISIBLE, details.findViewById(R.id.care_linear).getVisibility());
        // The store's isCared flag proves the click sent the add request rather than only
        // switching the layouts.
        assertTrue(goods(301).get("isCared").getAsBoolean());

        // A second click on the same view takes the favourite back: the not-cared layout returns
        // and isCared is false again.
        details.findViewById(R.id.collect_relative).performClick();
        com.bradetec.kingmo.Ui.settle(1500);
        assertEquals(View.VISIBLE, details.findViewById(R.id.no_care_linear).getVisibility());
        assertTrue(!goods(301).get("isCared").getAsBoolean());
    }

    @Test
    public void aPriceDescriptionReplacesThePriceAndAGuestCannotCollect() {
        Activity host = Screens.host();
        Activity details = openGoods(host, 303);
        assertTrue(Screens.shows(details, "到店询价"));

        // There is no Screens.login in this test, so the click comes from a guest and goods 303
        // must stay uncollected.
        details.findViewById(R.id.collect_relative).performClick();
        com.bradetec.kingmo.Ui.settle(1000);
        assertTrue("not logged in: nothing is collected", !goods(303).get("isCared").getAsBoolean());
    }

    /** As the deep link "good?id=" (SchemaActivity) and the order items open the goods details. */
    private Activity openGoods(Activity host, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        // The details fragment is started nested in its own activity, with the goods id under "id"
        // in a bundle passed as "bundle".
        ActivityStartHelper.goActivityWhickNestSomefragment(host, ShopGoodsDetailsFragment.class, null, "bundle", bundle);
        return Screens.next(host);
    }

    private JsonObject goods(int id) {
        // Scans the store's eshopgoods array for the entry whose id matches.
        for (com.google.gson.JsonElement e : server.store().getAsJsonArray("eshopgoods")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // assertNotNull(null) always fails, so an unknown id fails the test here and the return
        // below it is never reached.
        assertNotNull(null);
        return null;
    }
}
