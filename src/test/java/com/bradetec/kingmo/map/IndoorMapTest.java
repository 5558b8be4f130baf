package com.bradetec.kingmo.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.fragment.shanghu.DestinationMapFragment;
import com.bradetec.kingmo.map.activity.MapActivity;
import com.bradetec.kingmo.map.activity.MapShopSouFragment;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.svg.SVG;
import com.bradetec.kingmo.map.svg.SVGHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The indoor map from the stand-in's floors and SVG files, shop search on the map and route guidance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorMapTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MapParts.server();
    }

    @Test
    public void searchAShopOnTheMapAndGetARouteToIt() throws Exception {
        Activity home = MapParts.home();
        MapParts.updateMaps(home);
        List<com.bradetec.kingmo.map.bean.MapDataInfo> floors = new MapDataHelper().getMapListAll();
        assertEquals(4, floors.size());
        SVG first = new SVGHelper().readSVGFromList(new MapDataHelper().getMapInfoByFloor(101).getSvg_filename());
        assertEquals(1200f, first.getWidth(), 0.1f);
        try (java.io.InputStream in = new java.net.URL(server.base() + "/api/v1/mapfiles/101").openStream()) {
            String served = new String(in.readAllBytes(), "UTF-8");
            assertEquals("the 1F SVG names a shop once (its shop_name)", served.indexOf("星巴克"), served.lastIndexOf("星巴克"));
        }

        // page 15: shops with the "map" button
        Activity shops = MapParts.page(home, 15);
        assertTrue(MapParts.fragment(shops) instanceof DestinationMapFragment);
        shops.findViewById(R.id.btn_tab2).performClick();
        Activity map = Ui.current(shops);
        Ui.settle(1500);
        assertTrue(map instanceof MapActivity);
        assertEquals("A座", ((TextView) map.findViewById(R.id.tv_building_name)).getText().toString());
        assertEquals("1F", ((TextView) map.findViewById(R.id.tv_floor_name)).getText().toString());
        Kept frame = new Kept();
        MapParts.drawFrame(MapParts.fragment(map), frame);
        assertEquals("a shop's name is drawn once (its shop_name)", 1, java.util.Collections.frequency(frame.texts, "星巴克"));

        // search "屈臣氏" on the map, then go to it
        map.findViewById(R.id.etSearch).performClick();
        Activity search = Ui.current(map);
        assertTrue(MapParts.fragment(search) instanceof MapShopSouFragment);
        EditText key = (EditText) search.findViewById(R.id.etSearch);
        key.setText("屈臣氏");
        key.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle(1500);
        ListView found = MapParts.list(search);
        assertEquals(1, MapParts.count(found));
        MapParts.row(found, 0).findViewById(R.id.shop_item).performClick();
        Activity onShop = Ui.current(search);
        Ui.settle(1500);
        Fragment fragment = MapParts.fragment(onShop);
        assertEquals(1003L, MapParts.field(fragment, "mShopSelectedId"));

        // the wifi location of this device (its MAC is set in the map settings) and a tap on the shop
        PreferenceManager.getDefaultSharedPreferences(onShop).edit()
                .putString(onShop.getString(R.string.key_mobcbmap_location_mac), "02:00:00:00:00:01").commit();
        locate(fragment);
        // the route is worked out over the map's walkways: along the corridor to 屈臣氏's door, 80 m
        assertEquals("230,400 580,400 700,400 950,400 950,480", routeTo(onShop, fragment, 950, 580));
        assertEquals("提示:距离约80米", ((TextView) onShop.findViewById(R.id.parking_navigation_mitter)).getText().toString());
        MapParts.byText(onShop.getWindow().getDecorView(), "开始导航").performClick();
        Ui.settle(500);
        MapParts.byText(onShop.getWindow().getDecorView(), "退出导航").performClick();
        Ui.settle(700);

        // another shop on this floor gets its own route, to 星巴克's door
        assertEquals("230,400 230,300", routeTo(onShop, fragment, 230, 200));

        // a shop on 2F: the route takes the lift on 1F, then runs on 2F to 耐克's door
        onShop.findViewById(R.id.etSearch).performClick();
        search = Ui.current(onShop);
        key = (EditText) search.findViewById(R.id.etSearch);
        key.setText("耐克");
        key.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle(1500);
        MapParts.row(MapParts.list(search), 0).findViewById(R.id.shop_item).performClick();
        Activity nike = Ui.current(search);
        Ui.settle(1500);
        fragment = MapParts.fragment(nike);
        assertEquals("2F", ((TextView) nike.findViewById(R.id.tv_floor_name)).getText().toString());
        locate(fragment);
        assertEquals("230,400 580,400 580,340", routeTo(nike, fragment, 230, 580));
        assertEquals("1F", ((TextView) nike.findViewById(R.id.tv_floor_name)).getText().toString());
        assertEquals("步行约41米，乘电梯到2F", ((TextView) nike.findViewById(R.id.tv_mutifloor_tip)).getText().toString());
        // the 1F part the map draws begins at the spot the device is at
        assertEquals("230,400 580,400 580,340", drawnRoute(fragment));
        nike.findViewById(R.id.iv_mutifloor_right).performClick();
        Ui.settle(1000);
        assertEquals("580,340 580,400 230,400 230,480", route(fragment));
        // the 2F part the map draws begins at the lift, not at the 1F spot
        assertEquals("580,340 580,400 230,400 230,480", drawnRoute(fragment));
        assertEquals("2F", ((TextView) nike.findViewById(R.id.tv_floor_name)).getText().toString());
    }

    /** Taps the map at (x, y) on a shop, then its "到这去": the route the map then draws. */
    private static String routeTo(Activity a, Fragment map, float x, float y) throws Exception {
        MapParts.drawFrame(map);
        tap(map, x, y);
        MapParts.drawFrame(map);
        View go = MapParts.byText(a.getWindow().getDecorView(), "到这去");
        assertNotNull(go);
        go.performClick();
        Ui.settle(2000);
        return route(map);
    }

    /** The route the map draws, as "x,y" points in map units. */
    private static String route(Fragment map) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Object c : (List<?>) MapParts.field(map, "mListCoord")) {
            s.append(s.length() > 0 ? " " : "").append(Math.round(Float.parseFloat(((CoordinateBean) c).getX())))
                    .append(",").append(Math.round(Float.parseFloat(((CoordinateBean) c).getY())));
        }
        return s.toString();
    }

    /** The route line one frame of the map draws, as "x,y" points in map units (a zero-length step draws nothing). */
    private static String drawnRoute(Fragment map) throws Exception {
        Kept frame = new Kept();
        MapParts.drawFrame(map, frame);
        assertEquals(1, frame.lines.size());
        float[] p = frame.lines.get(0).approximate(0.5f);
        StringBuilder s = new StringBuilder();
        String last = null;
        for (int i = 0; i < p.length; i += 3) {
            String point = Math.round(p[i + 1]) + "," + Math.round(p[i + 2]);
            if (!point.equals(last)) {
                s.append(s.length() > 0 ? " " : "").append(point);
            }
            last = point;
        }
        return s.toString();
    }

    /** A frame's canvas that keeps the texts drawn on it and the route line (the one stroke with round caps). */
    private static final class Kept extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Path> lines = new ArrayList<>();

        Kept() {
            super(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            if (paint.getStyle() == Paint.Style.STROKE && paint.getStrokeCap() == Paint.Cap.ROUND) {
                lines.add(new Path(path));
            }
            super.drawPath(path, paint);
        }
    }

    @Test
    public void mapRules() throws Exception {
        Activity home = MapParts.home();
        MapParts.updateMaps(home);
        // a search with nothing found shows no shops
        Activity map = MapParts.page(home, 15);
        map.findViewById(R.id.btn_tab2).performClick();
        map = Ui.current(map);
        map.findViewById(R.id.etSearch).performClick();
        Activity search = Ui.current(map);
        EditText key = (EditText) search.findViewById(R.id.etSearch);
        key.setText("不存在的店");
        key.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle(1500);
        assertNull(MapParts.list(search));

        // without a location and a start point, "go there" asks for a start point instead of a route
        Fragment fragment = MapParts.fragment(map);
        MapParts.drawFrame(fragment);
        tap(fragment, 230, 200);
        MapParts.drawFrame(fragment);
        MapParts.byText(map.getWindow().getDecorView(), "到这去").performClick();
        Ui.settle(500);
        assertNull(MapParts.field(fragment, "mListCoord"));
    }

    private static void locate(Fragment map) throws Exception {
        Method m = map.getClass().getDeclaredMethod("getLocation", Boolean.class);
        m.setAccessible(true);
        m.invoke(map, Boolean.TRUE);
        Ui.settle(1500);
    }

    /** A tap on the map at a point of the map's own coordinates. */
    private static void tap(Fragment map, float x, float y) throws Exception {
        float scale = (Float) MapParts.field(map, "mScale");
        int offsetX = (Integer) MapParts.field(map, "mOffsetX");
        int offsetY = (Integer) MapParts.field(map, "mOffsetY");
        View surface = (View) MapParts.field(map, "mapView");
        long t = android.os.SystemClock.uptimeMillis();
        float zoomX = (Float) MapParts.field(map, "mZoomPointX");
        float zoomY = (Float) MapParts.field(map, "mZoomPointY");
        float sx = (x + offsetX) * scale + zoomX * (1 - scale);
        float sy = (y + offsetY) * scale + zoomY * (1 - scale);
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, sx, sy, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, sx, sy, 0));
        Ui.settle(300);
    }
}
