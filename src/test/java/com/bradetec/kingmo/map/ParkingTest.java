/*
 * Drives the parking pages under Robolectric against a local MallServer that MapParts.server
 * starts before each test. Each test signs in through MapParts, opens a numbered page from the
 * home activity, clicks views built straight from list and grid adapters, and follows each started
 * activity with Ui.current. The saved parking spot is written and read through MapActivityHelper
 * with the home activity as context. The map test clears and rewrites that spot before opening the
 * map, and the rules test shows it reads back until cleared.
 */
package com.bradetec.kingmo.map;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.fragment.tingchechang.KongCheWeiFragment;
import com.bradetec.kingmo.fragment.tingchechang.TingCheChangFragment;
import com.bradetec.kingmo.map.activity.MapActivity;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.helper.MapActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parking hub, and finding an empty parking space. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    private MallServer server;

    @Before
    public void setUp() throws Exception {
        server = MapParts.server();
    }

    /** Page 26 shows the parking icons the server gives; the first one opens the empty-space page. */
    @Test
    public void parkingHubShowsItsIconsAndOpensEmptySpaces() {
        MapParts.signIn();
        Activity hub = MapParts.page(MapParts.home(), 26);
        assertTrue(MapParts.fragment(hub) instanceof TingCheChangFragment);
        // The count comes from the grid's adapter rather than from laid-out children, so it does
        // not depend on how many cells the grid has measured.
        ListAdapter icons = ((GridView) hub.findViewById(R.id.gv_tingchechang)).getAdapter();
        assertEquals(3, icons.getCount());

        // Builds the first icon's view directly from the adapter, with no recycled view, and
        // clicks it, so the tap is handled by that item view itself rather than by the grid's
        // item-click path.
        icons.getView(0, null, (GridView) hub.findViewById(R.id.gv_tingchechang)).performClick();
        Activity empty = Ui.current(hub);
        Ui.settle(1500);
        assertTrue(MapParts.fragment(empty) instanceof KongCheWeiFragment);
    }

    /** The empty-space counts by floor and area, then the map in free-space mode with the server's spaces. */
    @Test
    public void emptySpacesOpenTheParkingMapWithTheFreeSpaces() throws Exception {
        MapParts.signIn();
        Activity home = MapParts.home();
        MapParts.updateMaps(home);
        // Clearing before setting makes the saved spot exactly the one built below, whatever an
        // earlier test left in place.
        new MapActivityHelper().clearParkingMine(home);
        ParkingMineInfo mine = new ParkingMineInfo();
        mine.setParking_id(5003);
        mine.setFloor_int(201);
        mine.setParking_string("B1-5003");
        new MapActivityHelper().setParkingMine(home, mine);

        Activity page = MapParts.page(home, 53);
        ListView floors = MapParts.list(page);
        // Two floor rows are expected. Row 0 is B1, and its inner grid holds two area cells.
        assertEquals(2, MapParts.count(floors));
        View b1 = MapParts.row(floors, 0);
        assertEquals("B1", ((TextView) b1.findViewById(R.id.tv_floor_name)).getText().toString());
        GridView areas = (GridView) b1.findViewById(R.id.lv_kongchewei_inner);
        assertEquals(2, areas.getAdapter().getCount());
        View aries = areas.getAdapter().getView(0, null, areas);
        // The first B1 area shows 3, matching the three free ids 5002, 5005 and 5007 that the map
        // must receive below.
        assertEquals("3", ((TextView) aries.findViewById(R.id.tv_count_a)).getText().toString());

        aries.performClick();
        Activity map = Ui.current(page);
        Ui.settle(2000);
        assertTrue(map instanceof MapActivity);
        Fragment fragment = MapParts.fragment(map);
        // The fragment's fields are read by name through MapParts.field. The values 2 and 10 are
        // what a tap on an area must set.
        assertEquals(2, MapParts.field(fragment, "MAP_TYPE"));
        assertEquals(10, MapParts.field(fragment, "MAP_PARKING_TYPE"));
        // Long literals are needed because the field holds Long ids, and a list of Integer 5002
        // would not equal a list of Long 5002. The saved spot 5003 lies between the free ids but
        // is not one of them.
        assertEquals(Arrays.asList(5002L, 5005L, 5007L), MapParts.field(fragment, "mListParkingNull"));
        // my parking spot, kept on the device, is what the map marks as mine
        assertEquals(5003L, MapParts.field(fragment, "mParkingMineID"));
        assertEquals("B1", ((TextView) map.findViewById(R.id.tv_floor_name)).getText().toString());
        assertNotNull(MapParts.drawFrame(fragment));

        // B2's area opens B2 with its own free spaces
        View b2 = MapParts.row(floors, 1);
        assertEquals("B2", ((TextView) b2.findViewById(R.id.tv_floor_name)).getText().toString());
        areas = (GridView) b2.findViewById(R.id.lv_kongchewei_inner);
        View c = areas.getAdapter().getView(0, null, areas);
        // B2's first area shows 5, and the map must then get five ids: 6001 to 6006 without 6004.
        assertEquals("5", ((TextView) c.findViewById(R.id.tv_count_a)).getText().toString());
        c.performClick();
        map = Ui.current(page);
        Ui.settle(2000);
        fragment = MapParts.fragment(map);
        assertEquals(Arrays.asList(6001L, 6002L, 6003L, 6005L, 6006L), MapParts.field(fragment, "mListParkingNull"));
        assertEquals("B2", ((TextView) map.findViewById(R.id.tv_floor_name)).getText().toString());
    }

    @Test
    public void parkingRules() throws Exception {
        // No signIn has run yet in this test, so home starts signed out.
        Activity home = MapParts.home();
        // the parking hub needs a signed-in member: the router opens Login instead
        Activity login = MapParts.page(home, 26);
        assertTrue(login instanceof Login);

        // an area with no free space does nothing when tapped; the map needs the location permission
        MapParts.signIn();
        MapParts.updateMaps(home);
        Activity page = MapParts.page(home, 53);
        ListView floors = MapParts.list(page);
        View b1 = MapParts.row(floors, 0);
        GridView areas = (GridView) b1.findViewById(R.id.lv_kongchewei_inner);
        // Area index 1 of B1 is the one with no free space. A null getNextStartedActivity shows
        // that no page was started.
        areas.getAdapter().getView(1, null, areas).performClick();
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());

        // Only the coarse location permission is denied. Area 0, which opens the map in the other
        // test, now starts nothing and shows the fixed failure toast instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        areas.getAdapter().getView(0, null, areas).performClick();
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());

        // a saved spot is read back until it is cleared
        ParkingMineInfo mine = new ParkingMineInfo();
        mine.setParking_id(5004);
        new MapActivityHelper().setParkingMine(home, mine);
        assertEquals(5004, new MapActivityHelper().getParkingMine(home).getParking_id());
        new MapActivityHelper().clearParkingMine(home);
        // After clearing, getParkingMine still returns an object, with parking id 0 rather than
        // null.
        assertEquals(0, new MapActivityHelper().getParkingMine(home).getParking_id());
    }
}
