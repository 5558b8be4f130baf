/*
 * Shows the messages of one topic. getArg reads tagId and tagName from the intent extras.
 * setToolBar shows the name as the title and passes tagId to the publish screen. initView places a
 * single MsgListFragment, set to topic mode with the topic's id and name, into a container made in
 * code. getArg runs first because the other two steps read the fields it sets.
 */
package com.bradetec.weibo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.fragment.MsgListFragment;
import com.bradetec.weibo.manager.ToolBarManager;

/**
 * 话题消息列表：点击 #话题# 打开，参数 tagId、tagName；右上角发布的消息带上该话题
 */
public class TagMessageActivity extends BaseActivity {

    /**
     * MsgListFragment 里 0-3 以外的序号按话题取最新消息
     */
    private static final int TAB_INDEX_TAG = 4;

    private TagMessageActivity mActivity;
    /**
     * Stays 0 when the extras or the tagId key are missing.
     */
    private int tagId;
    private String tagName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        mActivity = this;

        getArg();
        setToolBar();
        initView(savedInstanceState);
    }

    private void getArg() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tagId = bundle.getInt("tagId", 0);
            tagName = bundle.getString("tagName");
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, findViewById(R.id.view));
        // A missing name gives an empty title; otherwise the name is wrapped in hash marks, so "x"
        // becomes "#x#".
        ToolBarManager.getInstance().setTitle(tagName == null ? "" : "#" + tagName + "#");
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
                        if (WeiboInitHelper.getInstance(mActivity).getWeiboHandler()
                                .checkLoginAndRedirect(mActivity)) {
                            Bundle bundle = new Bundle();
                            // The topic id is forwarded so a new post from this screen is tied to
                            // the same topic.
                            bundle.putInt("tagId", tagId);
                            ActivityStartHelper.startActivity(mActivity,
                                    PublishImagesAndVideosActivity.class, bundle, null);
                        }
                    }
                });
    }

    private void initView(Bundle savedInstanceState) {
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_content);
        container.setOrientation(LinearLayout.VERTICAL);
        FrameLayout fragmentContainer = new FrameLayout(this);
        // The container needs a fixed id so that, on recreation, FragmentManager can put the saved
        // fragment back into it.
        fragmentContainer.setId(R.id.vp_container);
        container.addView(fragmentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // 重建时列表页由 FragmentManager 恢复
        if (savedInstanceState != null) {
            // After recreation FragmentManager restores the earlier fragment itself; adding a new
            // one here would stack a second list in the container.
            return;
        }

        MsgListFragment fragment = new MsgListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MsgListFragment.INTENT_INT_INDEX, TAB_INDEX_TAG);
        // The topic id and name go in as a serializable TagInfoResult under the fragment's
        // topic-info key.
        bundle.putSerializable(MsgListFragment.INTENT_TAG_INFO, new TagInfoResult(tagId, tagName));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(fragmentContainer.getId(), fragment)
                .commit();
    }
}
