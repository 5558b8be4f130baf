/*
 * Splits a list of home icon entries into pages of eight and builds, for each page, a two-row grid
 * backed by a HomeBottomAdapter over that page's slice. Column counts and grid sizes derive from
 * the screen width minus 10 dp, so four columns fill the usable width.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.HomeIconObject;
import com.bradetec.kingmo.view.LinearLayoutListView.LinearLayoutBaseAdapter;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeBottomLinearAdapter extends LinearLayoutBaseAdapter {

    private Context context;
    private List<HomeIconObject> homeIconObjectList;
    private APIHostInfo apiHostInfo;

    private int width;
    private int screenWidth;

    public HomeBottomLinearAdapter(Context context, List<HomeIconObject> homeIconObjectList, APIHostInfo apiHostInfo) {
        super(context, homeIconObjectList);
        // Must not be null, because getCount reads its size with no fallback.
        this.homeIconObjectList = homeIconObjectList;
        this.context = context;
        this.apiHostInfo = apiHostInfo;
        ScreenUtils scr = new ScreenUtils(context);
        screenWidth = (int) scr.getScreenWidth();
        // Usable width in pixels, split into quarters for the column widths below.
        width = screenWidth - UnitUtil.dip2px(context, 10);
    }

    @Override
    public int getCount() {
        // Page count is size / 8 rounded up: 17 icons give 2 full pages plus 1 for the remainder,
        // 3 in all; 16 give 2; an empty list gives 0.
        return (homeIconObjectList.size() % 8) == 0 ? homeIconObjectList.size() / 8 : homeIconObjectList.size() / 8 + 1;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position) {
        List<HomeIconObject> list = new ArrayList<>();

        // Full pages copy eight entries, and the last page copies what is left; with 17 icons,
        // page 2 holds only index 16.
        if ((position + 1) * 8 <= homeIconObjectList.size()) {
            for (int i = position * 8; i < (position + 1) * 8; i++) {
                list.add(homeIconObjectList.get(i));
            }
        } else {
            for (int i = position * 8; i < homeIconObjectList.size(); i++) {
                list.add(homeIconObjectList.get(i));
            }
        }
        View view = getLayoutInflater().inflate(R.layout.home_gridview_item, null);

        // Pages after the first get a 1 dp left padding.
        if (position != 0) {
            view.setPadding(UnitUtil.dip2px(context, 1), 0, 0, 0);
        }
        MyGridView myGridView = (MyGridView) view.findViewById(R.id.gv_home_item_bottom);
        myGridView.setFocusable(false);
        HomeBottomAdapter homeGriddapter = new HomeBottomAdapter(context, list, apiHostInfo);
        myGridView.setAdapter(homeGriddapter);
        int count = homeGriddapter.getCount();
        int numColumns = 0;
        // Columns are count / 2 rounded up, so the cells fill two rows: 8 icons give 4 columns, 5
        // give 3.
        if (count % 2 == 0) {
            numColumns = count / 2;
        } else {
            numColumns = count / 2 + 1;
        }
        // Only the first page is widened to 4 columns when it is short, so its grid spans the full
        // usable width; later short pages stay narrower.
        if (numColumns < 4) {
            if (position == 0) {
                numColumns = 4;
            }
        }

        // All of this is integer math: a usable width of 1070 px gives 267 px columns, a 3-column
        // grid 801 px wide, and a height of 535 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 4 * numColumns, width / 2);
        myGridView.setLayoutParams(params);
        // Fixed-width columns with no stretching keep every cell at a quarter of the usable width,
        // however many columns a page has.
        myGridView.setColumnWidth(width / 4);
        myGridView.setStretchMode(GridView.NO_STRETCH);
        myGridView.setNumColumns(numColumns);
        return view;
    }

}
