/*
 * Follows a post's shop line to ShopDetailsActivity, checks that it lists only that shop's posts,
 * then publishes from the shop page with a camera photo. The camera is never run: the picker
 * dialog's first item is clicked, the started intent is captured, and a result carrying the path
 * of a written PNG is fed back with request code 1001. The new post is then read from the server
 * store for its shop, its author and its uploaded media path.
 */
package com.bradetec.kingmo.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.weibo.R;
import com.bradetec.weibo.activity.PublishActivity;
import com.bradetec.weibo.activity.ShopDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop's page from a post's shop line, and posting about the shop with a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopPageTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        server = WeiboRun.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void shopPageListsItsPostsAndTakesAPostWithAPhoto() throws Exception {
        Activity feed = WeiboRun.openFeed(Ui.main());
        // The shop line's click is followed with WeiboRun.next, which also resolves link intents
        // that have no component.
        WeiboRun.row(feed, "新品拿铁上市").findViewById(R.id.ll_shop_name).performClick();
        Activity shop = WeiboRun.next(feed);
        assertEquals(ShopDetailsActivity.class, shop.getClass());
        assertEquals("星巴克", ((TextView) shop.findViewById(R.id.shop_name)).getText().toString());
        assertNotNull(WeiboRun.row(shop, "新品拿铁上市"));
        assertNull(WeiboRun.row(shop, "周末商场好热闹"));

        Ui.click(shop.findViewById(R.id.btn_publish));
        Activity publish = Ui.current(shop);
        assertEquals(PublishActivity.class, publish.getClass());
        assertEquals("星巴克", ((TextView) publish.findViewById(R.id.tv_shop_name)).getText().toString());

        // a photo from the camera: the picker dialog, then the camera's answer
        Ui.click(publish.findViewById(R.id.iv_add_image));
        // Item 0 of the picker list is taken as the camera choice.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png");
        // A small 40 by 30 bitmap is written as a real PNG file, so the page can load the path it
        // is given.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // 1001 is the request code under which the page receives the camera's answer; the path
        // goes in the TAKE_PHOTO_PATH extra.
        shadowOf(publish).receiveResult(camera, 1001, new Intent().putExtra("TAKE_PHOTO_PATH", photo.getPath()));
        // The photo is handled after the result arrives, so the container is checked only after
        // settling.
        Ui.settle(2000);
        assertEquals(1, ((LinearLayout) publish.findViewById(R.id.layoutPicContainer)).getChildCount());

        ((TextView) publish.findViewById(R.id.et_content)).setText("拿铁真不错");
        Ui.click(publish.findViewById(R.id.toolbar_right));
        JsonArray msgs = WeiboRun.list(server, "weiboMsgs");
        JsonObject posted = msgs.get(msgs.size() - 1).getAsJsonObject();
        // 7001 is 星巴克, the shop opened above; posting from the shop page binds the post to it
        // without a shop being chosen.
        assertEquals(7001, posted.get("relationShopId").getAsInt());
        assertEquals(WeiboRun.ME, posted.get("publishMemberId").getAsInt());
        // The photo's uploaded address is recorded in mideaUrl.
        assertTrue(posted.getAsJsonArray("mideaUrl").get(0).getAsString().contains("/upload/weibo/"));
        assertTrue(publish.isFinishing());
    }
}
