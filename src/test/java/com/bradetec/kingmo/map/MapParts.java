package com.bradetec.kingmo.map;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.bradetec.library.view.LoadingDialog;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import standin.MallServer;

/** What the map part's tests share: the stand-in, a signed-in member, the page router and the map's drawing surface. */
final class MapParts {

    private MapParts() {
    }

    static MallServer server() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        return MallServer.startForApp("src/test/resources/seed");
    }

    /** Stores the member the way Login does after member/login answers. */
    static void signIn() {
        UserInfoSimple user = new Gson().fromJson("{\"id\":1,\"name\":\"13800000001\",\"nickname\":\"小明\","
                + "\"phone\":\"13800000001\"}", UserInfoSimple.class);
        new LoginHelper(RuntimeEnvironment.getApplication()).saveAllUserInfo(user);
    }

    /** A screen of the app to start from (the home page's own ad threads are left out of these tests). */
    static FragmentActivity home() {
        return Robolectric.buildActivity(FragmentNestActivity.class).setup().get();
    }

    /** Opens an in-app page the way home icons, pushes and the JS bridge do (type 3, page number). */
    static Activity page(Activity from, int page) {
        new UmengCustomClickHelper().dealWithCustomAction(from, new CustomActionParam(3, String.valueOf(page)));
        Activity next = Ui.current(from);
        Ui.settle(1500);
        return next;
    }

    /**
     * Runs the app's "update map" (settings) and waits for its end: the loading dialog it was handed dismissed and
     * every floor's SVG read (each is read on a thread of its own once its download has reported).
     */
    static void updateMaps(Activity activity) {
        Dialog loading = LoadingDialog.createLoadingDialog(activity);
        new SVGHelper().updateSVG(activity.getApplicationContext(), loading);
        for (int i = 0; i < 120 && (loading.isShowing() || !read()); i++) {
            Ui.settle(500);
        }
    }

    private static boolean read() {
        List<MapDataInfo> floors = new MapDataHelper().getMapListAll();
        boolean read = floors != null && floors.size() == 4;
        for (int f = 0; read && f < floors.size(); f++) {
            read = new SVGHelper().readSVGFromList(floors.get(f).getSvg_filename()) != null;
        }
        return read;
    }

    static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Draws one frame of the map (MapFragment.MapThread.drawMap) on a bitmap: the device's surface is the one
     * part of the map Robolectric doesn't have, so the fragment's surface holder is pointed at a bitmap.
     */
    static Bitmap drawFrame(Fragment map) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        drawFrame(map, new Canvas(bitmap));
        return bitmap;
    }

    /** drawFrame on the given canvas (one over a bitmap, e.g. one that keeps what the map draws on it). */
    static void drawFrame(Fragment map, Canvas canvas) throws Exception {
        CanvasHolder holder = new CanvasHolder(canvas);
        setField(map, "mSurfaceHolder", holder);
        ((SurfaceHolder.Callback) field(map, "mapView")).surfaceChanged(holder, 0, canvas.getWidth(), canvas.getHeight());
        Class<?> threadClass = Class.forName(map.getClass().getName() + "$MapThread");
        java.lang.reflect.Constructor<?> c = threadClass.getDeclaredConstructor(map.getClass());
        c.setAccessible(true);
        Object thread = c.newInstance(map);
        Method draw = threadClass.getDeclaredMethod("drawMap");
        draw.setAccessible(true);
        draw.invoke(thread);
        Ui.settle(300);
    }

    static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown list of a screen (the first ListView with an adapter). */
    static ListView list(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    static int count(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    private static ListView find(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static final class CanvasHolder implements SurfaceHolder {
        private final Canvas canvas;

        CanvasHolder(Canvas canvas) {
            this.canvas = canvas;
        }

        @Override
        public Canvas lockCanvas() {
            return canvas;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Surface getSurface() {
            return null;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }
}
