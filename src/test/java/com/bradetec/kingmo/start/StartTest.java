package com.bradetec.kingmo.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.SplashActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher's signature check refuses this build; the home page shows the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MallServer.startForApp("src/test/resources/seed");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashRefusesBuildNotSignedByTheMaker() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("签名异常"));
    }

    @Test
    public void homeShowsTheIconsTheServerSends() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        GridView icons = main.findViewById(R.id.gv_home_item_inner);
        assertEquals(server.store().getAsJsonObject("home").getAsJsonArray("iconObjects").size(),
                icons.getAdapter().getCount());
        // each icon shows its own image from the stand-in (one plain colour each), so no two look alike
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            Drawable shown = ((ImageView) icons.getChildAt(i).findViewById(R.id.iv_home_inner_icon)).getDrawable();
            colours.add(((BitmapDrawable) shown).getBitmap().getPixel(0, 0));
        }
        assertEquals(icons.getAdapter().getCount(), colours.size());
    }

    @Test
    public void homeStaysEmptyWhenTheServerAnswersAnError() {
        server.store().remove("home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        GridView icons = main.findViewById(R.id.gv_home_item_inner);
        assertEquals(null, icons.getAdapter());
    }

    @Test
    public void homeShowsTheFlashSaleWithItsCountdown() {
        long now = System.currentTimeMillis() / 1000;
        JsonObject sale = JsonParser.parseString("{\"secKill\": {\"id\": 8801, \"name\": \"整点秒杀\", "
                + "\"subjectIcon\": \"/upload/seckill.png\", \"startTime\": " + (now - 60) + ", \"endTime\": "
                + (now + 2 * 3600 + 30) + ", \"goodsSkus\": [{\"id\": 1}]}}").getAsJsonObject();
        server.store().getAsJsonObject("home").add("secKill", sale);
        MainActivity main = Ui.main();
        View strip = main.findViewById(R.id.seckill_linear);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_home_seckill).getVisibility());
        assertEquals("距结束还有", ((TextView) strip.findViewById(R.id.tv_timer_hint)).getText().toString());
        assertEquals("02", ((TextView) strip.findViewById(R.id.tv_timer_hour)).getText().toString());
        Ui.click(strip);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(8801, opened.getBundleExtra("bundle").getInt("id"));
    }
}
