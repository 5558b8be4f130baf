/*
 * Screen for choosing an @ target: a ViewPager of fragments under two tab labels, with a toolbar
 * whose left Cancel text closes the screen. onCreate runs in a fixed order because each step uses
 * what the one before set up. initData fills mActivity and the page list, initView finds the
 * views, and initViewPager attaches the adapter. mendianSelected then paints the starting tab
 * state, and setToolBar initializes the shared ToolBarManager against this activity.
 */
package com.bradetec.weibo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.weibo.R;
import com.bradetec.weibo.fragment.AtMenDianInnerFragment;
import com.bradetec.weibo.manager.ToolBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择@对象的Activity
 */

public class AtListActivity extends BaseActivity {
    private View v_dianzhang, v_mendian;
    private TextView tv_dianzhang, tv_mendian;
    private ViewPager vp_container;

    private FragmentActivity mActivity;
    private List<Fragment> mPageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_list);
        initData();
        initView();
        initViewPager();
        // Sets the tab look up front, because the page listener only reacts to later page
        // selections.
        mendianSelected();
        setToolBar();
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity);
        ToolBarManager.getInstance().setTitle(getString(R.string.string_title_select_atitem));
        ToolBarManager.getInstance().setLeftText(getString(R.string.string_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void initView() {
        vp_container = (ViewPager) findViewById(R.id.vp_container);

        v_dianzhang = findViewById(R.id.v_dianzhang);
        v_mendian = findViewById(R.id.v_mendian);
        tv_dianzhang = (TextView) findViewById(R.id.tv_dianzhang);
        tv_mendian = (TextView) findViewById(R.id.tv_mendian);
        tv_dianzhang.setOnClickListener(clickListener);
        tv_mendian.setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tab taps only move the pager; the tab highlight is changed by the page listener.
            if (v.getId() == R.id.tv_dianzhang) {
                vp_container.setCurrentItem(0);
            }
            if (v.getId() == R.id.tv_mendian) {
                vp_container.setCurrentItem(1);
            }
        }
    };


    private void initData() {
        mActivity = this;
        mPageList = new ArrayList<>();
        // Only one fragment is added, so the pager has a single page, at index 0.
        mPageList.add(new AtMenDianInnerFragment());
    }

    /**
     * Hides the mendian indicator and greys its label while showing the dianzhang indicator in the
     * emphasis colour; mendianSelected does the reverse.
     */
    private void dianzhangSelected() {
        v_mendian.setVisibility(View.GONE);
        tv_mendian.setTextColor(getResources().getColor(R.color.textColorHint));
        v_dianzhang.setVisibility(View.VISIBLE);
        tv_dianzhang.setTextColor(getResources().getColor(R.color.textColorContentImportant));
    }

    private void mendianSelected() {
        v_dianzhang.setVisibility(View.GONE);
        tv_dianzhang.setTextColor(getResources().getColor(R.color.textColorHint));
        v_mendian.setVisibility(View.VISIBLE);
        tv_mendian.setTextColor(getResources().getColor(R.color.textColorContentImportant));
    }

    private void initViewPager() {

        vp_container.setAdapter(
                new MyFragmentAdapter(mActivity.getSupportFragmentManager(), mPageList));
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mendianSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Serves fragments straight from the list it is given, so that list must hold an instance for
     * each position from 0 to getCount()-1.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {
        public List<Fragment> mListFragments;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> mListFragments) {
            super(fm);
            this.mListFragments = mListFragments;
        }

        @Override
        public int getCount() {
            return mListFragments.size();
        }

        /**
         * Left empty without calling super, so fragments scrolled out of range are not detached
         * and keep their views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Fragment getItem(int arg0) {
            return mListFragments.get(arg0);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }
}
