package com.bradetec.kingmo.map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
    @Test
    public void dump() throws Exception {
        MapParts.server();
        MapParts.signIn();
        Activity home = MapParts.home();
        Activity page = MapParts.page(home, Integer.getInteger("page", 53));
        com.bradetec.kingmo.Ui.settle(2000);
        System.out.println("== " + page.getClass().getName() + " " + MapParts.fragment(page));
        dump(page.getWindow().getDecorView(), 0);
    }

    static void dump(View v, int d) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < d; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName()).append(" vis=").append(v.getVisibility()).append(" h=").append(v.getHeight());
        if (v.getId() != View.NO_ID) { try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) {} }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof android.widget.AdapterView) sb.append(" adapter=").append(((android.widget.AdapterView) v).getAdapter());
        System.out.println(sb);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), d + 1);
    }
}
