/*
 * Builds the entertainment menu: init inflates a layout holding a ListView and fills it with one
 * image row per entry in image, and setListener maps the tapped position to an action. Position 0
 * opens a fragment-hosting screen only after isLogin passes. Positions 1 to 4 each open
 * BrowserActivity with a url, a title and canchangetitle set to false. The order of image must
 * match the switch cases, since both are keyed by the same position.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.fragment.yaoyiyao.YaoYiYaoFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.CommonUtil;

/**
 * 娱乐
 */
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "娱乐")
@Bottom(show = false)
public class Happy extends BaseUI {
    /**
     * Set only by the two-argument constructor; back delegates to it.
     */
    NormalMiddleManager nMiddleManager;
    /**
     * Icons in display order. The adapter's count is this array's length, so adding an entry adds
     * a row, and the switch in setListener needs a matching case for it.
     */
    private static int[] image = {R.drawable.home_happy_yao_icon, R.drawable.home_happy_ktv_icon, R.drawable.home_happy_skating_icon, R.drawable.home_happy_game_icon, R.drawable.home_happy_film_icon};
    private ListView gv_happy_item;

    public Happy(Context c) {
        super(c);
    }

    /**
     * The manager is assigned only after super(c) returns, so init and setListener have already
     * run without it and must not use it.
     */
    public Happy(Context c, NormalMiddleManager nm) {
        super(c);
        nMiddleManager = nm;
    }

    @Override
    public int getId() {
        return 0;
    }

    public void back() {
        nMiddleManager.goBack();
    }

    @Override
    protected void init() {
        // Assigning showInMiddle here is what the inherited getView later returns to the host.
        showInMiddle = (RelativeLayout) View.inflate(context, R.layout.home_happy_item, null);
        gv_happy_item = (ListView) showInMiddle.findViewById(R.id.gv_happy_item);
        gv_happy_item.setAdapter(new HappyAdapter());
    }

    @Override
    protected void setListener() {
        gv_happy_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position without a case, such as 5 if a sixth icon were added, does nothing.
                switch (position) {
                    case 0:
                        //摇一摇
                        Boolean islogin = isLogin();
                        if (islogin) {
                            ActivityStartHelper.goActivityWhickNestSomefragment(context, YaoYiYaoFragment.class, null);
                        }
                        break;
                    case 1:
                        //KTV
                        Intent intent1 = new Intent(context, BrowserActivity.class);
                        intent1.putExtra("url", "https://m.mall.example/ktv/");
                        intent1.putExtra("title", "星乐秀KTV");
                        intent1.putExtra("canchangetitle", false);
                        context.startActivity(intent1);
                        break;
                    case 2:
                        //冰场
                        Intent intent = new Intent(context, BrowserActivity.class);
                        intent.putExtra("url", "https://m.mall.example/skating/");
                        intent.putExtra("title", "世纪星真冰冰场");
                        intent.putExtra("canchangetitle", false);
                        context.startActivity(intent);
                        break;
                    case 3:
                        //游戏
                        Intent gameIntent = new Intent(context, BrowserActivity.class);
                        gameIntent.putExtra("url", "https://m.mall.example/game/#/");
                        gameIntent.putExtra("title", "游戏");
                        gameIntent.putExtra("canchangetitle", false);
                        context.startActivity(gameIntent);
                        break;
                    case 4:
                        //电影票
                        Intent movieIntent = new Intent(context, BrowserActivity.class);
                        movieIntent.putExtra("url", "http://m.gewara.com/touch/choiceMovie.xhtml?cid=85295732");
                        movieIntent.putExtra("title", "电影票");
                        movieIntent.putExtra("canchangetitle", false);
                        context.startActivity(movieIntent);
                        break;
                }
            }
        });
    }

    /**
     * Returns true only when the user is logged in and a network is available. If the user is not
     * logged in, it starts Login and returns false without checking the network. If the user is
     * logged in but offline, it shows the not-connected toast and returns false.
     */
    public boolean isLogin() {
        boolean flag = false;
        LoginHelper mLoginHelper = new LoginHelper(context);
        boolean isLogin = mLoginHelper.isLogin();
        if (isLogin) {
            Boolean isNetAvailable = CommonUtil.isNetworkAvailable(context);
            if (isNetAvailable) {
                flag = true;
            } else {
                ToastHelper.showToastShort(context, context.getString(R.string.network_not_connect));
            }
        } else {
            ActivityStartHelper.startActivity(context, Login.class);
        }
        return flag;
    }

    /**
     * Inflates a fresh row on every call without reusing convertView. getItem and getItemId return
     * placeholders, so listeners can rely only on position.
     */
    private class HappyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return image.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.listitem_park_guide, null);
            ImageView iv_mine_image = (ImageView) view.findViewById(R.id.iv_mine_image);
            // position runs from 0 to image.length - 1, matching getCount, so this index stays in
            // range.
            iv_mine_image.setImageResource(image[position]);
            return view;
        }
    }
}
