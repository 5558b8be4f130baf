/*
 * Shows session types as cells a third of the screen wide, each with a name and a time string, and
 * marks one as selected. getView records each view it builds. selectPosition toggles the selected
 * state of each view's background layout so that only the chosen one is set.
 */
package com.bradetec.kingmo.adapter.ktv;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KtvSessionTypeData;
import com.bradetec.kingmo.view.LinearLayoutListView.LinearLayoutBaseAdapter;
import com.bradetec.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class KtvSessionAdapter extends LinearLayoutBaseAdapter {
    private Context context;
    private List<KtvSessionTypeData> dateInfos;
    private LinearLayout.LayoutParams layoutParams;
    private List<View> viewList;

    public KtvSessionAdapter(Context context, List<KtvSessionTypeData> dateInfo) {
        super(context, dateInfo);
        this.context = context;
        this.dateInfos = dateInfo;
        this.viewList = new ArrayList<View>();
        initParams();
    }

    private void initParams() {
        int width = (int) new ScreenUtils(context).getScreenWidth();
        // Integer division gives each cell a third of the width, for example 1080 pixels gives
        // 360, so three cells span the screen.
        layoutParams = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView(int position) {
        View view = getLayoutInflater().inflate(R.layout.ktv_session_type_item, null);
        TextView mSession_name = (TextView) view.findViewById(R.id.session_name);
        TextView mSession_time = (TextView) view.findViewById(R.id.session_time);
        view.setLayoutParams(layoutParams);

        KtvSessionTypeData ktvSessionTypeData = dateInfos.get(position);
        mSession_name.setText(ktvSessionTypeData.getName());
        mSession_time.setText(ktvSessionTypeData.getSessionTime());

        // Recording views here ties selectPosition's index to call order; a second getView call
        // for the same position would shift every later index by one.
        viewList.add(view);
        return view;
    }

    /**
     * Sets the selected state only on the background at the given index; an index outside viewList
     * leaves every background unselected.
     */
    public void selectPosition(int position) {
        for (int i =0; i< viewList.size(); i++) {
            View view = viewList.get(i);
            RelativeLayout mBackground = (RelativeLayout) view.findViewById(R.id.background);

            if (i == position) {
                mBackground.setSelected(true);
            } else {
                mBackground.setSelected(false);
            }
        }
    }
}
