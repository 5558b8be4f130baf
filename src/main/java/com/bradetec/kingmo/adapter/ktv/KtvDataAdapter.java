/*
 * Renders a row of date cells, each a quarter of the screen wide, and lets the caller highlight
 * one of them. Every view built by getView is appended to viewList. selectPosition walks that list
 * to color the chosen cell and reset the rest.
 */
package com.bradetec.kingmo.adapter.ktv;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KtvDateInfo;
import com.bradetec.kingmo.view.LinearLayoutListView.LinearLayoutBaseAdapter;
import com.bradetec.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class KtvDataAdapter extends LinearLayoutBaseAdapter {
    private Context context;
    private List<KtvDateInfo> dateInfos;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Holds views in the order getView produced them. selectPosition's index matches a data
     * position only when getView has been called once per position, in ascending order.
     */
    private List<View> viewList;

    public KtvDataAdapter(Context context, List<KtvDateInfo> dateInfo) {
        super(context, dateInfo);
        this.context = context;
        this.dateInfos = dateInfo;
        this.viewList = new ArrayList<View>();
        initParams();
    }

    private void initParams() {
        int width = (int) new ScreenUtils(context).getScreenWidth();
        // Integer division gives each cell a quarter of the width, for example 1080 pixels gives
        // 270, and each cell fills its parent's height.
        layoutParams = new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView(int position) {
        View view = getLayoutInflater().inflate(R.layout.ktv_date_item, null);
        TextView mWeak_name = (TextView) view.findViewById(R.id.weak_name);
        TextView mDate_name = (TextView) view.findViewById(R.id.date_name);
        view.setLayoutParams(layoutParams);

        KtvDateInfo ktvDateInfo = dateInfos.get(position);
        // The first entry is always labelled as today, whatever its week string says.
        if (position == 0) {
            mWeak_name.setText("今天");
        }else {
            mWeak_name.setText(ktvDateInfo.getWeekStr());
        }
        mDate_name.setText(ktvDateInfo.getTimeStr());

        viewList.add(view);
        return view;
    }

    /**
     * Selects by index into viewList. The chosen cell gets the primary color on its background and
     * both texts, and every other cell gets a transparent background and black text. A position
     * outside the list leaves all cells unselected.
     */
    public void selectPosition(int position) {
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            View mSelect_background = view.findViewById(R.id.select_background);
            TextView mWeak_name = (TextView) view.findViewById(R.id.weak_name);
            TextView mDate_name = (TextView) view.findViewById(R.id.date_name);

            if (i == position) {
                mSelect_background.setBackgroundColor(context.getResources().getColor(R.color.textColorPrimary));
                mWeak_name.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                mDate_name.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
            } else {
                mSelect_background.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                mWeak_name.setTextColor(context.getResources().getColor(R.color.black));
                mDate_name.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }
}
