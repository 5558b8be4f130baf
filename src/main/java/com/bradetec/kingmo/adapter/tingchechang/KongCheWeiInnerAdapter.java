/*
 * Builds the grid cells for one parking floor, one cell for each distinct area on that floor,
 * showing the area's free-space count, an icon and sometimes a text label. The constructor filters
 * and deduplicates the shared area list once, and getView reads only that filtered list. Cells
 * with a positive count get the active colours and open the map through MapActivityHelper when
 * tapped. Cells with no free spaces get the grey colours and a click listener that does nothing.
 * setBackgroundImage picks an icon from keywords in the area name, and the text label is set only
 * when no keyword matched.
 */
package com.bradetec.kingmo.adapter.tingchechang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KongCheWeiInfo;
import com.bradetec.kingmo.map.helper.MapActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class KongCheWeiInnerAdapter extends BaseAdapter {

    Context context;
    List<KongCheWeiInfo> list;
    int floorId;
    /**
     * Filtered list holding the first entry for each area name on this floor, in the order of
     * list.
     */
    List<KongCheWeiInfo> mList;

    public KongCheWeiInnerAdapter(Context context, int floorId,
                                  List<KongCheWeiInfo> list) {
        super();
        this.context = context;
        this.list = list;
        this.floorId = floorId;
        mList = new ArrayList<KongCheWeiInfo>();

        // Names are compared only against entries already kept, so the same area name on another
        // floor never blocks one on this floor. Example: with floorId 1 and list [X(floor 1,
        // "B1白羊"), Y(floor 1, "B1白羊"), Z(floor 2, "B2双鱼")], X is kept, Y is dropped as a repeated
        // name, and Z is dropped for its floor, leaving one cell.
        if (list != null && list.size() > 0) {
            for (KongCheWeiInfo k : list) {
                String areaName = k.getParkingLotAreaName();
                boolean containNmae = false;
                for (KongCheWeiInfo kongCheWeiInfo : mList) {
                    if (kongCheWeiInfo.getParkingLotAreaName().equals(areaName)) {
                        containNmae = true;
                        break;
                    }
                }

                if (!containNmae) {

                    // 只添加当前楼层的分区
                    if (k.getParkingLotFloorId() == floorId) {
                        mList.add(k);
                    }
                }

            }

        }
    }

    /**
     * Counts the filtered cells, not the entries of list.
     */
    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final KongCheWeiInfo kongCheWeiInfo = mList.get(position);
        // Rows whose getAreaName is null are drawn with an empty label. The label itself is built
        // from getParkingLotAreaName.
        if (kongCheWeiInfo != null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_kongchewei_item_inner, null);
            TextView tv_area_a = (TextView) convertView
                    .findViewById(R.id.tv_area_a);
            TextView tv_count_a = (TextView) convertView
                    .findViewById(R.id.tv_count_a);
            ImageView iv_area_a = (ImageView) convertView
                    .findViewById(R.id.iv_area_a);

            TextView no_park_text = (TextView) convertView.findViewById(R.id.no_park_text);

            String areaName = "";
            if (kongCheWeiInfo.getAreaName() != null) {
                // Removes every occurrence of the floor name from the full area name, e.g. "B1白羊区"
                // with floor name "B1" becomes "白羊区". The result is both the keyword source for
                // the icon and the fallback label.
                areaName = kongCheWeiInfo.getParkingLotAreaName().replace(kongCheWeiInfo.getParkingLotFloorName(), "");
            }

            //有停车位
            if (kongCheWeiInfo.getCount() > 0) {
                // The count is appended to "" so that the int is shown as text rather than used as
                // a resource id.
                tv_count_a.setText(kongCheWeiInfo.getCount() + "");
                // Sets the default free-space icon first; setBackgroundImage replaces it when the
                // area name holds a keyword.
                iv_area_a.setImageResource(R.drawable.have_park_car_image);

                boolean isHave = setBackgroundImage(areaName, iv_area_a);

                if (!isHave) {
                    tv_area_a.setText(areaName);
                }

                no_park_text.setTextColor(context.getResources().getColor(R.color.radio_button_n));
                tv_count_a.setTextColor(context.getResources().getColor(R.color.radio_button_n));

                // A tap passes the parking-lot floor id, the area id and getFloorId, in that
                // order, to goParkingNull.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //有车位显示无车牌车
                        new MapActivityHelper().goParkingNull(context, kongCheWeiInfo.getParkingLotFloorId(),
                                kongCheWeiInfo.getParkingLotAreaId(),
                                kongCheWeiInfo.getFloorId());

                    }
                });
            } else {
                //无停车位
                iv_area_a.setImageResource(R.drawable.no_park_car_image);

                boolean isHave = setBackgroundImage(areaName, iv_area_a);
                if (!isHave) {
                    tv_area_a.setText(areaName);
                }
                no_park_text.setTextColor(context.getResources().getColor(R.color.dividerColor));
                tv_count_a.setTextColor(context.getResources().getColor(R.color.dividerColor));
                // Cells without free spaces get a listener whose tap does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Checks the name against twelve keywords in the order written and sets the mipmap icon of the
     * first match. When none match, it returns false and leaves the image unchanged, which tells
     * the caller to show the name as text instead. Example: "白羊区" sets baiyang_img and returns
     * true, so that cell shows no label.
     */
    private boolean setBackgroundImage(String areaName, ImageView iv_area_a) {
        boolean isHave = true;
        if (areaName.contains("白羊")) {
            iv_area_a.setImageResource(R.mipmap.baiyang_img);
        } else if (areaName.contains("处女")) {
            iv_area_a.setImageResource(R.mipmap.chunv_img);
        } else if (areaName.contains("金牛")) {
            iv_area_a.setImageResource(R.mipmap.jinniu_img);
        } else if (areaName.contains("巨蟹")) {
            iv_area_a.setImageResource(R.mipmap.juxie_img);
        } else if (areaName.contains("摩羯")) {
            iv_area_a.setImageResource(R.mipmap.moxie_img);
        } else if (areaName.contains("射手")) {
            iv_area_a.setImageResource(R.mipmap.sheshou_img);
        } else if (areaName.contains("狮子")) {
            iv_area_a.setImageResource(R.mipmap.shizi_img);
        } else if (areaName.contains("双鱼")) {
            iv_area_a.setImageResource(R.mipmap.shuangyu_img);
        } else if (areaName.contains("双子")) {
            iv_area_a.setImageResource(R.mipmap.shuangzi_img);
        } else if (areaName.contains("水瓶")) {
            iv_area_a.setImageResource(R.mipmap.shuiping_img);
        } else if (areaName.contains("天秤")) {
            iv_area_a.setImageResource(R.mipmap.tiancheng_img);
        } else if (areaName.contains("天蝎")) {
            iv_area_a.setImageResource(R.mipmap.tianxie_img);
        } else {
            isHave = false;
        }

        return isHave;
    }


}
