/*
 * Builds the circle home screen: a toolbar with back and publish actions, a row of four tab
 * labels, and a ViewPager with one MsgListFragment per tab. Tab clicks move the pager, and pager
 * page changes recolour the tabs through selectTab. Because of this, the order of TAB_TITLES, the
 * index argument passed to each fragment and the pager position must stay in step. Publish opens
 * the publish screen only after the weibo handler's login check passes.
 */
package com.bradetec.weibo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.fragment.MsgListFragment;
import com.bradetec.weibo.manager.ToolBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博（圈子）首页：最新、热门、关注、店长说四个消息列表，右上角发布
 */
public class Shouye extends BaseActivity {

    /**
     * 顺序与 MsgListFragment 的 tabIndex 一致：0最新 1热门 2关注 3店长说
     */
    private static final String[] TAB_TITLES = {"最新", "热门", "关注", "店长说"};

    /**
     * Holds this activity so the anonymous listeners below can reach it without a qualified this.
     */
    private Shouye mActivity;
    private ViewPager mViewPager;
    /**
     * Filled in initView in TAB_TITLES order; selectTab relies on list index i matching pager
     * position i.
     */
    private List<TextView> mTabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        mActivity = this;

        initView();
        setToolBar();
    }

    private void setToolBar() {
        // ToolBarManager is reached as a shared instance; init binds it to this layout's toolbar
        // view, so it must run before the set calls below, which act on whatever view was bound.
        ToolBarManager.getInstance().init(mActivity, findViewById(R.id.view));
        ToolBarManager.getInstance().setTitle("圈子");
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
        ToolBarManager.getInstance().setRightText(getString(R.string.string_publish),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发布前需要登录，未登录时由 handler 跳到登录页
                        if (WeiboInitHelper.getInstance(mActivity).getWeiboHandler()
                                .checkLoginAndRedirect(mActivity)) {
                            ActivityStartHelper.startActivity(mActivity, PublishImagesAndVideosActivity.class);
                        }
                    }
                });
    }

    private void initView() {
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_content);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        mTabViews = new ArrayList<TextView>();
        // Fixed 44dp tab height, converted to pixels for this screen's density.
        int tabHeight = UnitUtil.dip2px(this, 44);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(TAB_TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            // A final copy gives each anonymous listener its own tab index instead of the changing
            // loop variable.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the row equally, so each of the four tabs takes a
            // quarter of the width.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, tabHeight, 1));
            mTabViews.add(tab);
        }
        container.addView(tabLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<Fragment> pageList = new ArrayList<Fragment>();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            MsgListFragment fragment = new MsgListFragment();
            Bundle bundle = new Bundle();
            // The loop index becomes the fragment's tab index, 0 to 3, matching the tab order.
            bundle.putInt(MsgListFragment.INTENT_INT_INDEX, i);
            fragment.setArguments(bundle);
            pageList.add(fragment);
        }

        mViewPager = new ViewPager(this);
        // FragmentPagerAdapter 按容器 id 记录页面，容器需要固定的 id
        mViewPager.setId(R.id.vp_container);
        // A limit of 3 with 4 pages keeps every fragment alive, so switching tabs does not rebuild
        // lists that are already loaded.
        mViewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        mViewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), pageList));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Zero height with weight 1 lets the pager fill all the height left under the tab row.
        container.addView(mViewPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Selecting the initial page does not fire onPageSelected, so the first tab is highlighted
        // here directly.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            // Only the tab at position gets the emphasis colour; all the others get the hint
            // colour.
            mTabViews.get(i).setTextColor(getResources().getColor(
                    i == position ? R.color.textColorContentImportant : R.color.textColorHint));
        }
    }

    /**
     * A static nested class holds no reference to the activity; the page list is passed in and
     * shared with initView.
     */
    private static class PageAdapter extends FragmentPagerAdapter {
        private List<Fragment> mPageList;

        PageAdapter(FragmentManager fm, List<Fragment> pageList) {
            super(fm);
            this.mPageList = pageList;
        }

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment is already registered for
            // that page, so after the activity is restored the restored fragments are shown rather
            // than these new ones.
            return mPageList.get(position);
        }
    }
}
