/*
 * Drives a five-tab bottom bar. init binds the radio buttons from the activity's layout, checks
 * the first tab and shows the home fragment. Each tab click then asks FragmentManager to show the
 * matching fragment by class name. As an Observer, update reads FragmentManager's current fragment
 * and checks the matching tab, so the bar follows fragment switches made elsewhere. The lazily
 * created singleton keeps the activity from the last init call, and init must run before any other
 * method.
 */
package com.bradetec.kingmo.manager;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.CouponListFragment;
import com.bradetec.kingmo.fragment.TabHomeFragment;
import com.bradetec.kingmo.fragment.TabMineFragment;
import com.bradetec.kingmo.fragment.jifen.JiFenShangChengFragment;
import com.bradetec.kingmo.fragment.shanghu.ShangHuDaoHangFragment;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.library.utils.FastClickUtil;

import java.util.Observable;
import java.util.Observer;

public class BottomManager implements Observer{

    protected static final String TAG = "BottomManager";

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static BottomManager instrance;

    private BottomManager(){}

    public static BottomManager getInstance() {

        if(instrance == null){
            instrance = new BottomManager();
        }
        return instrance;
    }


    private RelativeLayout mViewGroupTabBar;
    /**
     * Tabs 1 to 5 map to TabHomeFragment, CouponListFragment, JiFenShangChengFragment,
     * ShangHuDaoHangFragment and TabMineFragment, both in the click listeners and in changeSelect.
     */
    private RadioButton mTabBar1, mTabBar2,mTabBar3,mTabBar4,mTabBar5;

    private LoginHelper mLoginHelper;

    /**
     * Replaced by each init call; every view lookup and broadcast goes through it.
     */
    private FragmentActivity activity;

    /**
     * The activity's layout must already hold these ids. Otherwise the lookups return null, and
     * setChecked or setListener throws a NullPointerException.
     */
    public void init(FragmentActivity activity){

        this.activity = activity;
        mLoginHelper = new LoginHelper(activity);

        mViewGroupTabBar =  (RelativeLayout) activity.findViewById(R.id.fl_tab_bar);
        mTabBar1 = (RadioButton) activity.findViewById(R.id.rb_tab_1);
        mTabBar2 = (RadioButton) activity.findViewById(R.id.rb_tab_2);
        mTabBar3 = (RadioButton) activity.findViewById(R.id.rb_tab_3);
        mTabBar4 = (RadioButton) activity.findViewById(R.id.rb_tab_4);
        mTabBar5 = (RadioButton) activity.findViewById(R.id.rb_tab_5);


        // Checks tab 1 to match the home fragment shown on the next line.
        mTabBar1.setChecked(true);

        // Shows the home fragment once at start-up, so the bar and the content agree before the
        // first click.
        FragmentManager.getInstance(activity).showFragment(TabHomeFragment.class.getName());

        setListener();
    }

    /**
     * The null check lets layouts without the red-dot view skip this silently.
     */
    public void showMineRedPoint() {
        View iv = activity.findViewById(R.id.iv_mine_red);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
        }
    }

    public void hideMineRedPoint() {
        View iv = activity.findViewById(R.id.iv_mine_red);
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mTabBar1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Skips the switch when FastClickUtil reports a fast click.
                if(!FastClickUtil.isFastClick()) {
                    FragmentManager.getInstance(activity).showFragment(TabHomeFragment.class.getName());
                }
            }
        });


        mTabBar2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!FastClickUtil.isFastClick()) {
                    FragmentManager.getInstance(activity).showFragment(CouponListFragment.class.getName());
                }
            }
        });

        mTabBar3.setOnClickListener(new View.OnClickListener(){
            @Override

            public void onClick(View v) {
                if(!FastClickUtil.isFastClick()) {
                    FragmentManager.getInstance(activity).showFragment(JiFenShangChengFragment.class.getName());
                }
            }
        });

        mTabBar4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!FastClickUtil.isFastClick()) {

                    // This tab uses the no-argument getInstance. It then sends a
                    // "broadcast_refresh_fuwu" broadcast so receivers registered for that action
                    // can react.
                    FragmentManager.getInstance().showFragment(ShangHuDaoHangFragment.class.getName());
                    Intent intent= new Intent("broadcast_refresh_fuwu");
                    activity.sendBroadcast(intent);
                }
            }
        });

        mTabBar5.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(!FastClickUtil.isFastClick()) {

                        // After showing the fragment, sends a "member_refresh" broadcast for
                        // receivers of that action.
                        FragmentManager.getInstance(activity).showFragment(TabMineFragment.class.getName());
                        Intent intent2= new Intent("member_refresh");
                        activity.sendBroadcast(intent2);

                    }

            }
        });
    }

    /**
     * Ignores both arguments and reads the state from FragmentManager instead.
     */
    @Override
    public void update(Observable observable, Object o) {
        changeBottom();
    }

    private void changeBottom() {

        // Throws a RuntimeException when there is no current fragment, so the code that notified
        // the observers must have shown one first.
        Fragment currentFragment = FragmentManager.getInstance(activity).getCurrentFragment();
        if (currentFragment != null) {
            changeSelect(currentFragment.getClass());
        }else{
            throw new RuntimeException("中间界面切换异常");
        }
    }

    //改变底部选中项
    private void changeSelect(Class<? extends Fragment> clazz) {
        // Compares by class name. A fragment class outside the five leaves the checked tab
        // unchanged.
        if(clazz.getName().equals(TabHomeFragment.class.getName())){
            mTabBar1.setChecked(true);
        }else if(clazz.getName().equals(CouponListFragment.class.getName())){
            mTabBar2.setChecked(true);
        }else if(clazz.getName().equals(JiFenShangChengFragment.class.getName())){
            mTabBar3.setChecked(true);
        }else if(clazz.getName().equals(ShangHuDaoHangFragment.class.getName())){
            mTabBar4.setChecked(true);
        }else if(clazz.getName().equals(TabMineFragment.class.getName())){
            mTabBar5.setChecked(true);
        }
    }

}
