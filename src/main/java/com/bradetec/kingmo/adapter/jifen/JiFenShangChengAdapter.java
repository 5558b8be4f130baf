/*
 * Shows the gift catalogue as a two-column list in which each ListView row holds two gift cells.
 * Row p is filled from the gift list at indices 2p and 2p+1. getView reuses row views through
 * ViewHolder and passes each cell to getItemView, which binds the image, name and credit and hides
 * an empty trailing cell. The isClick flag given to the constructor decides whether the
 * add-to-cart button shows and whether tapping the image opens the gift details. Adding to the
 * cart first checks login, then hands the gift to OnGetCountCallBack.
 */
package com.bradetec.kingmo.adapter.jifen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.fragment.details.GiftDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class JiFenShangChengAdapter extends BaseAdapter {
    private Context context;
    private List<Gift> listItems;
    private LayoutInflater listInflater;
    private int screenWidth;
    /**
     * Image height in pixels; the constructor overwrites the initial 100.
     */
    int heightImage = 100;
    private FrameLayout.LayoutParams lpImage;
    private APIHostInfo apiHostInfo;

    /**
     * Called with the gift, the tapped add button and a null image view when a logged-in user adds
     * a gift.
     */
    public static interface OnGetCountCallBack{ void addGift(Gift gift, View view, ImageView img); }
    private OnGetCountCallBack onGetCountCallBack;
    private LoginHelper mLoginHelper;
    /**
     * Fixed for the adapter's lifetime; it controls both the cart button's visibility and whether
     * the image opens the details.
     */
    private boolean isClick;

    public JiFenShangChengAdapter(Context context, List<Gift> listItems, APIHostInfo apiHostInfo,
                                  OnGetCountCallBack onGetCountCallBack, boolean isClick) {
        this.context = context;
        this.listItems = listItems;
        listInflater = LayoutInflater.from(context);
        screenWidth = (int)new ScreenUtils(context).getScreenWidth();
        // Half of the screen width left after a 24dp margin: on a 1080 px screen where 24dp is 72
        // px, (1080 - 72) / 2 = 504 px.
        heightImage = (int) ((screenWidth - UnitUtil.dip2px(context, 24f)) / 2f);
        // One LayoutParams instance is shared by every icon, so all images get full width and the
        // same height.
        lpImage = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightImage);
        this.apiHostInfo = apiHostInfo;
        this.onGetCountCallBack = onGetCountCallBack;
        mLoginHelper = new LoginHelper(context);
        this.isClick = isClick;
    }

    /**
     * Rounds up: 5 gifts give ceil(2.5) = 3 rows, the last holding one gift, and an empty list
     * gives 0 rows.
     */
    @Override
    public int getCount() {
        // two gifts per row
        return (int) Math.ceil(listItems.size() / 2f);
    }
    /**
     * Indexes the gift list directly with the row position; getView does its own position * 2
     * lookup.
     */
    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one half-row cell. A null gift makes the cell INVISIBLE rather than GONE, so it still
     * takes up its half of the row and a lone last gift keeps its width.
     */
    private void getItemView(LinearLayout ll_item, final Gift gift) {
        if(gift != null) {
            ImageView iv_icon = null;
            try {
                iv_icon = (ImageView) ll_item.findViewById(R.id.iv_icon);
                iv_icon.setLayoutParams(lpImage);
                // FIT_XY stretches the image to the computed box regardless of its aspect ratio.
                iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                String img = gift.getIcon();
                if (img != null) {
                    img = JSONTools.formatURL(img, apiHostInfo.getSchema(),
                            apiHostInfo.getHost(), apiHostInfo.getContextPath(), 300);
                    BitmapShowHelper.showInListView(context, iv_icon, img);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final ImageView add_gif_cart = (ImageView) ll_item.findViewById(R.id.add_gif_cart);
            if(isClick) {
                add_gif_cart.setVisibility(View.VISIBLE);
            } else {
                add_gif_cart.setVisibility(View.GONE);
            }
            // The listener is set even when the button is hidden. A tap does nothing unless the
            // login check passes and a callback was supplied.
            add_gif_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isLogin = mLoginHelper.checkLoginAndShowdialogifnotlogin(false);
                    if(isLogin && onGetCountCallBack != null) {
                        onGetCountCallBack.addGift(gift, view, null);
                    }
                }
            });

            try {
                TextView tv_name = (TextView) ll_item.findViewById(R.id.tv_name);
                String name = gift.getName();
                if (name != null) {
                    tv_name.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TextView tv_jifen = (TextView) ll_item.findViewById(R.id.tv_jifen);
                String value = gift.getUseCredit();
                if (value != null) {
                    tv_jifen.setText(value + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without isClick no listener is set here, so the image cannot be tapped.
            if(isClick) {
                iv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens GiftDetailsFragment with the gift id under "id" and passes the
                        // tapped image view along.
                        if(!FastClickUtil.isFastClick()) {
                            if(gift != null) {
                                int id = gift.getId();
                                List<Integer> idList = getIds();
                                if(idList != null && idList.size() > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", id);
                                    ActivityStartHelper.goActivityWhickNestSomefragment(context,
                                            GiftDetailsFragment.class, v, "bundle", bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", id);
                                    ActivityStartHelper.goActivityWhickNestSomefragment(context,
                                            GiftDetailsFragment.class, v, "bundle", bundle);
                                }
                            }
                        }
                    }
                });
            }
            ll_item.setVisibility(View.VISIBLE);
        } else {
            ll_item.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collects the ids of all non-null gifts in list order; the result is empty when the list is
     * null.
     */
    private List<Integer> getIds() {
        List<Integer> ids = new ArrayList<Integer>();
        try {
            if (listItems != null) {
                for(Gift item: listItems) {
                    if(item != null) {
                        ids.add(item.getId());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the row and caches its two cell containers only for a new row; recycled rows
        // get them back through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = listInflater.inflate(R.layout.fragment_jifenshangcheng_list_item, null);
            viewHolder.ll_item1 = (LinearLayout)convertView.findViewById(R.id.ll_item1);
            viewHolder.ll_item2 = (LinearLayout)convertView.findViewById(R.id.ll_item2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Gift gift1 = null;
        // Row p shows gifts 2p and 2p+1. With 5 gifts, row 2 gets index 4 and a null second cell,
        // which getItemView hides.
        int i = position * 2;
        try {
            if (i < listItems.size()) {
                gift1 = listItems.get(i);
            }
            getItemView(viewHolder.ll_item1, gift1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gift gift2 = null;
        i = position * 2 + 1;
        // A separate try means a failure while binding the left cell still lets the right cell
        // bind.
        try {
            if (i < listItems.size()) {
                gift2 = listItems.get(i);
            }
            getItemView(viewHolder.ll_item2, gift2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the left and right cell containers of one row.
     */
    public class ViewHolder {
        public LinearLayout ll_item1, ll_item2;
    }
}
