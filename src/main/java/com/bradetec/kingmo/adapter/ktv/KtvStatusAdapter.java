/*
 * Shows order-status cells, each a quarter of the screen wide, built from a list of integer status
 * codes, and highlights one on request. Codes 1 to 4 map to fixed labels for awaiting
 * confirmation, confirmed, arrived at the store and given up. Any other code leaves the label as
 * the layout inflated it. Each built view is kept in viewList for selectPosition.
 */
package com.bradetec.kingmo.adapter.ktv;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.view.LinearLayoutListView.LinearLayoutBaseAdapter;
import com.bradetec.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class KtvStatusAdapter extends LinearLayoutBaseAdapter {
    private Context context;
    private List<Integer> dateInfos;
    private LinearLayout.LayoutParams layoutParams;
    private List<View> viewList;

    public KtvStatusAdapter(Context context, List<Integer> dateInfo) {
        super(context, dateInfo);
        this.context = context;
        this.dateInfos = dateInfo;
        this.viewList = new ArrayList<View>();
        initParams();
    }

    private void initParams() {
        int width = (int) new ScreenUtils(context).getScreenWidth();
        // Integer division gives each cell a quarter of the width, for example 1080 pixels gives
        // 270 per cell.
        layoutParams = new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView(int position) {
        View view = getLayoutInflater().inflate(R.layout.ktv_status_item, null);
        TextView mStatusName = (TextView) view.findViewById(R.id.status_name);
        view.setLayoutParams(layoutParams);

        // Unboxing the Integer means a null entry throws here rather than falling through to the
        // unlabelled case.
        int status = dateInfos.get(position);
        if (status == 1) {
            mStatusName.setText("待确认");
        } else if (status == 2) {
            mStatusName.setText("已确认");
        } else if (status == 3) {
            mStatusName.setText("已到店");
        } else if (status == 4) {
            mStatusName.setText("已放弃");
        }

        viewList.add(view);
        return view;
    }

    /**
     * The cell at the given viewList index gets the primary color on its background strip and
     * label, and the others revert to transparent and black. An index outside the list resets them
     * all.
     */
    public void selectPosition(int position) {
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            View mSelect_background = view.findViewById(R.id.select_background);
            TextView mStatusName = (TextView) view.findViewById(R.id.status_name);

            if (i == position) {
                mSelect_background.setBackgroundColor(context.getResources().getColor(R.color.textColorPrimary));
                mStatusName.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
            } else {
                mSelect_background.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                mStatusName.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }
}
