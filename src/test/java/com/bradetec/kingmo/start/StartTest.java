package com.bradetec.kingmo.start;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1 and 2: the launcher's signature check refuses this build; the home page shows the stand-in's data. */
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
    }

    @Test
    public void homeStaysEmptyWhenTheServerAnswersAnError() {
        server.store().remove("home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        GridView icons = main.findViewById(R.id.gv_home_item_inner);
        assertEquals(null, icons.getAdapter());
    }
}
