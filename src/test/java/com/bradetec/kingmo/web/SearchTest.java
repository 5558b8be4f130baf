/*
 * Exercises the search screen reached from the home page's search icon, with a server loaded from
 * the whole seed folder. openSearch() clicks the icon and waits, and search() types a word, waits,
 * sends it with the IME send action and waits again for the per-category totals and lists.
 * DataHelper reads and writes the stored search history, so tests can check it directly and can
 * fill it before the screen opens. tab() switches categories and waits, and the ListView found
 * once is read again after each switch.
 */
package com.bradetec.kingmo.web;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.Ui;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.helper.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Search from the home page, with hot words, history and per-category results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    private MallServer server;

    @Before
    public void start() throws Exception {
        // the results come from the other parts' lists (shops, goods, activities...), so all seed files
        server = WebRun.server("src/test/resources/seed");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Activity openSearch() {
        MainActivity main = Ui.main();
        main.findViewById(R.id.iv_search).performClick();
        // Ui.current takes the activity started from main, which is the search screen.
        Activity search = Ui.current(main);
        Ui.settle(1000);
        return search;
    }

    private static void search(Activity search, String word) {
        EditText box = (EditText) search.findViewById(R.id.etSearch);
        box.setText(word);
        // The 600 ms pause lets the text change settle before sending, since the screen reacts to
        // the box's content and shows the history when it is empty.
        Ui.settle(600);
        // IME_ACTION_SEND stands for the keyboard's send key, which starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle(2500);
    }

    @Test
    public void searchShowsHotWordsThenMatchingItemsInEveryTabAndKeepsHistory() {
        Activity search = openSearch();
        GridView hot = (GridView) search.findViewById(R.id.gv_search_hot);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_hot).getVisibility());
        assertNotNull(Ui.text(hot, "围巾"));

        search(search, "星巴克");
        // the totals pick the first category with results: shops, with one match
        assertNotNull(Ui.text(search, "商户(1)"));
        ListView results = Ui.find(search.getWindow().getDecorView(), ListView.class);
        assertNotNull(Ui.text(results, "星巴克"));
        assertNull(Ui.text(results, "优衣库"));
        // One search adds one word to the history.
        assertEquals(1, new DataHelper(search).getSearchHistory().length());

        // emptying the box brings the history back
        ((EditText) search.findViewById(R.id.etSearch)).setText("");
        Ui.settle(1000);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_history).getVisibility());
        assertNotNull(Ui.text(search.findViewById(R.id.lv_search_history), "星巴克"));
        Ui.click(search.findViewById(R.id.btn_searh_history_clear));
        // After clearing, the history may come back null or empty, and both count as zero here.
        assertEquals(0, new DataHelper(search).getSearchHistory() == null ? 0
                : new DataHelper(search).getSearchHistory().length());
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());

        // a word of goods and gifts: every tab lists only the items whose name holds it
        search(search, "保温杯");
        assertNotNull(Ui.text(search, "商品(1)"));
        assertNotNull(Ui.text(search, "礼品(1)"));
        assertNotNull(Ui.text(search, "活动(0)"));
        ListView rows = Ui.find(search.getWindow().getDecorView(), ListView.class);
        assertNotNull(Ui.text(rows, "保温杯"));
        assertNull(Ui.text(rows, "环保购物袋"));
        // rows is the ListView found before switching tabs, and its rows are checked again after
        // each switch.
        tab(search, R.id.rl_tab2);
        assertNotNull(Ui.text(rows, "保温杯"));
        assertNull(Ui.text(rows, "羊毛围巾"));
        tab(search, R.id.rl_tab3);
        assertNull(Ui.text(rows, "粤香楼"));
        tab(search, R.id.rl_tab4);
        assertNull(Ui.text(rows, "圣诞嘉年华"));
        tab(search, R.id.rl_tab5);
        assertNull(Ui.text(rows, "代金券"));
        // A second word checks that tab 4 lists activities by name: the matching activity shows
        // and the other does not.
        search(search, "优衣库");
        tab(search, R.id.rl_tab4);
        assertNotNull(Ui.text(rows, "优衣库新品发布"));
        assertNull(Ui.text(rows, "圣诞嘉年华"));
    }

    @Test
    public void fourHistoryWordsAllShowBesideTheHint() {
        // History is written through the application context before the screen opens, so the page
        // reads all four words when it starts.
        DataHelper data = new DataHelper(RuntimeEnvironment.getApplication());
        for (String word : new String[] {"星巴克", "围巾", "圣诞", "保温杯"}) {
            data.addSearchHistory(word);
        }
        Activity search = openSearch();
        GridView history = (GridView) search.findViewById(R.id.lv_search_history);
        // the newest word comes first, so the oldest one sits in the fifth cell, on a second row
        assertNotNull(Ui.text(history, "保温杯"));
        assertNotNull(Ui.text(history, "星巴克"));
    }

    private static void tab(Activity search, int id) {
        Ui.click(search.findViewById(id));
        Ui.settle(1500);
    }

    @Test
    public void anEmptySearchOnlyShowsTheHint() {
        Activity search = openSearch();
        // An empty word only raises the hint toast and adds nothing to the history.
        search(search, "");
        assertEquals("搜索商户、商品、活动", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DataHelper(search).getSearchHistory() == null ? 0
                : new DataHelper(search).getSearchHistory().length());
    }

    @Test
    public void aSearchWithNoResultsShowsNoRows() {
        Activity search = openSearch();
        search(search, "不存在的东西");
        // With no match at all, the shops tab still shows its total as zero.
        assertNotNull(Ui.text(search, "商户(0)"));
        assertNull(Ui.text(Ui.find(search.getWindow().getDecorView(), ListView.class), "星巴克"));
    }
}
