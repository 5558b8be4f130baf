/*
 * Lets a signed-in user compose and publish a post made of text, up to nine uploaded images, an
 * optional linked shop and an optional tag. onCreate reads the intent extras, builds the API and
 * upload helpers, wires the views, loads the tag grid from the server, sets up the toolbar and
 * registers a broadcast receiver. Shop and @-mention choices arrive later as broadcasts, and their
 * data is read from the shared PublishDataHelper, which initData clears first. publishBlog
 * assembles a PublishRequest from the fields and views, posts it, and on success sends a broadcast
 * and closes the screen.
 */
package com.bradetec.weibo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.adapter.TagAdapter;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.AtItemModel;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.bean.request.PublishRequest;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.WeiboUserHelper;
import com.bradetec.weibo.helper.api.ApiGetHelper;
import com.bradetec.weibo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.helper.api.ApiPostOrPutHelper;
import com.bradetec.weibo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.common.ImageUploadHelper;
import com.bradetec.weibo.helper.common.ToastHelper;
import com.bradetec.weibo.helper.data.PublishDataHelper;
import com.bradetec.weibo.manager.ToolBarManager;
import com.bradetec.weibo.view.weiboview.WeiboEditText;
import com.bradetec.weibo.view.weiboview.WeiboTextChangeCallBack;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseActivity {

    private Activity mActivity;
    private ImageUploadHelper mImageUploadHelper;
    private ImageView iv_add_image;
    private LinearLayout layoutPicContainer;
    /**
     * Image URLs returned by the uploader, in the order they were added, with no duplicates
     * because selectImage skips URLs already present.
     */
    private List<String> mListImage;
    private LinearLayout ll_tags;
    private HorizontalScrollView scrollPicContainer;
    private GridView gv_tags;
    private ApiGetHelper mApiGetHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private WeiboEditText et_content;
    private LinearLayout ll_select_shop;
    /**
     * Shop preselected through the intent; 0 when the extra is missing, which publishBlog treats
     * as no shop.
     */
    private int shopId;
    private String shopName;
    /**
     * Tag preselected through the intent; 0 means none, and a tag stored in PublishDataHelper
     * takes precedence at publish time.
     */
    private int tagId;
    /**
     * Stays null until a shop broadcast arrives; once set, even to the empty shop, it replaces
     * shopId when publishing.
     */
    private ShopInfo mShopInfo;
    private TextView tv_shop_name;

    /***
     * 重载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        mActivity = this;
        checkLogin();
        // getArg must run before initView, which shows shopName, and before the tags load, since
        // initPublishTags reads tagId.
        getArg();
        // initData creates mListImage and the helpers that the click handlers and getPublishTags
        // rely on.
        initData();
        initView();
        getPublishTags();
        setToolBar();
        // Registered last and unregistered in onDestroy, so shop and mention broadcasts are
        // handled only while this screen exists.
        registerReceiver();
    }

    /**
     * 判断是否登录，并跳到登录页面
     */
    private void checkLogin() {
        if(!WeiboInitHelper.getInstance(this).getWeiboHandler().checkLoginAndRedirect(mActivity)){
        }
    }

    /**
     * 获取参数
     */
    private void getArg() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys leave 0 for both ids and null for the name, meaning nothing is
            // preselected.
            tagId = bundle.getInt("tagId", 0);
            shopId = bundle.getInt("shopId", 0);
            shopName = bundle.getString("shopName");
        }
    }

    /**
     * 为视图赋值
     */
    private void initView() {
        iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
        scrollPicContainer = (HorizontalScrollView) findViewById(R.id.scrollPicContainer);
        layoutPicContainer = (LinearLayout) findViewById(R.id.layoutPicContainer);
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
        gv_tags = (GridView) findViewById(R.id.gv_tags);

        iv_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the picker opens, so no new selection can start once
                // nine images are held.
                if (mListImage.size() >= 9) {
                    new AlertDialogWrapper.Builder(mActivity).setMessage(R.string.fragment_comment_shop_too_many_picture_weibo)
                            .setNegativeButton(R.string.ok, null)
                            .show();
                } else {
                    selectImage();
                }
            }

        });
        ll_select_shop = (LinearLayout) findViewById(R.id.ll_select_shop);
        ll_select_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStartHelper.startActivity(mActivity, ShopListActivity.class);
            }
        });
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);

        // Without a shopName extra the label keeps the text set in the layout.
        if (shopName != null && !shopName.equals("")) {
            tv_shop_name.setText(shopName);
        }

        et_content = (WeiboEditText) findViewById(R.id.et_content);
        // Typing @ opens AtListActivity; the chosen mention is added later when the receiver gets
        // the at-item broadcast.
        et_content.init(new WeiboTextChangeCallBack() {
            @Override
            public void onInputAt() {
                ActivityStartHelper.startActivity(mActivity,AtListActivity.class);
            }
        });
    }

    /**
     * 选择图片
     */
    private void selectImage() {
        mImageUploadHelper.showPhotoDialog(new ImageUploadHelper.UploadEndCallback() {
            @Override
            public void uploadImageEnd(List<String> imgURL, List<LocalMedia> imgs) {
                // Merges the returned URLs into mListImage, skipping any already there, then
                // redraws the whole strip.
                for (int i = 0; i < imgURL.size(); i++) {
                    if (!mListImage.contains(imgURL.get(i))) {
                        mListImage.add(imgURL.get(i));
                    }
                }
                refreshImageContainer();
            }

            @Override
            public void uploadVideoEnd(String videoUrl, LocalMedia video) {

            }

            @Override
            public void uploadVideoCoverEnd(String videoCoverUr) {

            }
        }, 600);
    }

    /**
     * 刷新图片列表
     */
    private void refreshImageContainer() {
        // The strip is rebuilt from scratch on every call, so it always mirrors mListImage
        // exactly.
        layoutPicContainer.removeAllViews();
        if (mListImage != null && mListImage.size() > 0) {
            for (String imgURL : mListImage) {
                View itemView = View.inflate(mActivity, R.layout.publish_image_item_small, null);
                ImageView img = (ImageView) itemView.findViewById(R.id.img);
                // Each item carries its URL as a tag so the delete handler knows which entry to
                // remove.
                itemView.setTag(imgURL);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String path = v.getTag().toString();
                        new AlertDialogWrapper.Builder(mActivity).setMessage(R.string.fragment_comment_shop_delete_image)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (path == null || mListImage == null || mListImage.size() <= 0) {
                                            return;
                                        }
                                        boolean hasDelete = false;
                                        int index = -1;
                                        // Removes only the first matching entry. For example, with
                                        // [a, b, c], deleting b finds index 1, leaves [a, c] and
                                        // triggers a redraw; no match means no redraw.
                                        for (int i = 0; i < mListImage.size(); i++) {
                                            String imgTemp = mListImage.get(i);
                                            if (imgTemp.equals(path)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        if (index != -1) {
                                            mListImage.remove(index);
                                            hasDelete = true;
                                        }
                                        if (hasDelete) {
                                            refreshImageContainer();
                                        }
                                    }
                                })
                                .show();
                    }
                });
                BitmapShowHelper.show(mActivity, img, imgURL);
                layoutPicContainer.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Posting defers the scroll until the newly added children are laid out, so the strip
        // scrolls to the latest image instead of using the old width.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollPicContainer.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker and camera results so the helper can finish the selection started by
        // showPhotoDialog.
        mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
    }

    /**
     * 为数据赋值
     */
    private void initData() {
        PublishDataHelper.clear();
        mActivity = this;
        mImageUploadHelper = new ImageUploadHelper(mActivity, null, false);
        mListImage = new ArrayList<>();
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
    }

    /**
     * 发布标签
     */
    private void getPublishTags() {
        mApiGetHelper.getPublishTags(new ApiGetResultCallback() {
            @Override
            public void onResult(APIResultInfo apiResult, boolean mSeverConnectionError) {
                // On a connection error nothing is changed, and the tag section keeps its layout
                // visibility.
                if (!mSeverConnectionError) {
                    initPublishTags(apiResult);
                }
            }
        });
    }

    /**
     * 初始化视图标签
     *
     * @param apiResult
     */
    private void initPublishTags(APIResultInfo<List<TagInfoResult>> apiResult) {
        // The callback passes an unparameterized APIResultInfo, and its items are treated as a
        // list of TagInfoResult.
        List<TagInfoResult> tagList = apiResult.getItems();

        if (tagList != null) {
            ll_tags.setVisibility(View.VISIBLE);
            // Marks the matching tag as selected before the adapter is built. For example, with
            // tagId 3 and ids [1, 3, 5], the entry at index 1 gets STATUS_SELECTED.
            if (tagId > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    TagInfoResult tagInfoResult = tagList.get(i);
                    if (tagInfoResult.getId().intValue() == tagId) {
                        tagInfoResult.setStatus(TagAdapter.STATUS_SELECTED);
                    }
                }
            }

            TagAdapter tagAdapter = new TagAdapter(mActivity, tagList);
            gv_tags.setAdapter(tagAdapter);
        } else {
            // Only a null list hides the section; an empty list still shows it with an empty grid.
            ll_tags.setVisibility(View.GONE);
        }
    }

    /**
     * 设置toolbar
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity);
        ToolBarManager.getInstance().setTitle("发布消息");
        ToolBarManager.getInstance().setLeftText(getString(R.string.string_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel asks for confirmation, and confirming closes the screen without saving
                // the draft.
                new AlertDialogWrapper.Builder(mActivity).setMessage(R.string.string_commit_quit_publish)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });

        /**
         * 发布按钮
         */
        ToolBarManager.getInstance().setRightText(getString(R.string.string_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishBlog();

            }
        });
    }

    /**
     * 发布消息
     */
    private void publishBlog() {
        // Taps that FastClickUtil reports as rapid repeats are ignored, so a double tap does not
        // send two posts.
        if (!FastClickUtil.isFastClick()) {
            PublishRequest publishRequest = new PublishRequest();
            WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);
            publishRequest.setMemberId(weiboUserHelper.getMemberId());
            publishRequest.setManagerId(weiboUserHelper.getManagerId());
            String content = et_content.getText().toString();
            // Empty text shows a toast and returns before any request is sent. Otherwise the text
            // is URL-encoded as UTF-8, so "a b" is sent as "a+b".
            if (content != null && !content.equals("")) {
                try {
                    content = URLEncoder.encode(content, "UTF-8");
                    publishRequest.setContent(content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                ToastHelper.showToastShort(mActivity, R.string.string_empty_publish);
                return;
            }
            // Media URLs are attached only when at least one image is present.
            if (mListImage.size() > 0) {
                publishRequest.setMideaUrl(mListImage);
            }
            // A shop picked through ShopListActivity wins over the shopId passed in the intent.
            // A picked shop with id -1 means no selection, so no shop is sent. A shopId of 0 from
            // the intent means no shop.
            if (mShopInfo != null) {
                if (mShopInfo.getId() != ShopListActivity.EMPTY_SHOP_ID) {
                    publishRequest.setRelationShopId(mShopInfo.getId());
                }
            } else {
                if (shopId > 0) {
                    publishRequest.setRelationShopId(shopId);
                }
            }
            publishRequest.setPublishType(WeiboConstants.MSG_PUBLISH_TYPE_ORIGINAL);
            // A tag stored in PublishDataHelper wins over the intent's tagId, and a tagId of 0
            // sends no tag.
            TagInfoResult tag = PublishDataHelper.getTag();
            if (tag != null) {
                publishRequest.setTagId(tag.getId());
            } else {
                if (tagId > 0) {
                    publishRequest.setTagId(tagId);
                }
            }
            // Sends the mentions tracked by the editor together with the encoded text.
            publishRequest.setAtList(et_content.getAtItemList());

            mApiPostOrPutHelper.publishBlog(publishRequest, new ApiPostOrPutResultCallback() {
                @Override
                public void onResult(int error) {
                    // Only the success code shows a toast and closes the screen; any other code
                    // leaves the screen open with its content so the user can try again.
                    if (error == ConfigCommon.API_RESULT_SUCCESS) {
                        ToastHelper.showToastShort(mActivity, R.string.string_publish_success);
                        MsgHelper msgHelper = new MsgHelper(mActivity);
                        // Notifies other listeners of the new post before this activity finishes.
                        msgHelper.sendBroadcastPublishSuccess();
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * boradcast 接受者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast.publish.set.shopinfo")) {
                // mShopInfo keeps even an empty-shop value. In that case publishBlog sends no shop
                // and also ignores the intent's shopId; a null value resets the label and lets
                // shopId apply again.
                mShopInfo = PublishDataHelper.getShopInfo();
                if (mShopInfo == null || mShopInfo.getId() == ShopListActivity.EMPTY_SHOP_ID) {
                    tv_shop_name.setText(R.string.string_select_shop);
                } else {
                    tv_shop_name.setText(mShopInfo.getName());
                }
            } else if (action.equals("broadcast.publish.set.at.item")) {
                // Only the last element is added, so this branch relies on each new mention being
                // appended to the end of the shared list.
                List<AtItemModel> atModelList = PublishDataHelper.getAtItemList();
                if (atModelList.size() > 0) {
                    AtItemModel newModel = atModelList.get(atModelList.size() - 1);
                    et_content.addAtItem(newModel);
                }

            }
        }
    };

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // A failed registration is printed and swallowed, and the screen then works without shop
        // or mention updates.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.publish.set.shopinfo");
            filter.addAction("broadcast.publish.set.at.item");

            mActivity.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 解绑 receiver
     */
    private void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is printed here and ignored.
        try {
            mActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
