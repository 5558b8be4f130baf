/*
 * Renders this part's screens to PNG files for viewing: home, the search start, the search
 * results, messages, chat and a web page, in one run against the full seed folder. shot() draws
 * each decor view into an ARGB bitmap of at least 1×1, so an unmeasured view still yields a file,
 * and writes it under /tmp. NATIVE graphics mode lets Robolectric draw real pixels.
 */
package com.bradetec.kingmo.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.MallServer;

/** Not a test: draws this part's screens to /tmp/web-*.png (run with -Dtest=WebScreens). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebScreens {

    private static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/web-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void screens() throws Exception {
        MallServer server = WebRun.server("src/test/resources/seed");
        MainActivity main = Ui.main();
        shot(main, "home");
        main.findViewById(R.id.iv_search).performClick();
        Activity search = Ui.current(main);
        Ui.settle(1500);
        shot(search, "search-start");
        EditText box = (EditText) search.findViewById(R.id.etSearch);
        box.setText("星巴克");
        Ui.settle(600);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle(2500);
        shot(search, "search-result");
        // The login comes after the search shots because the messages and chat pages need a
        // member.
        WebRun.logIn(main);
        Activity messages = Ui.page(main, 1);
        shot(messages, "messages");
        Activity chat = Ui.page(main, 12);
        ((EditText) chat.findViewById(R.id.umeng_fb_reply_content)).setText("停车");
        Ui.click(chat.findViewById(R.id.umeng_fb_send));
        Ui.settle(2000);
        shot(chat, "chat");
        // The chat is finished before page 11 opens.
        chat.finish();
        Activity web = Ui.page(main, 11);
        shot(web, "web");
        Ui.settle(200);
        // The server is stopped by hand because this class has no @After.
        server.stop();
    }
}
