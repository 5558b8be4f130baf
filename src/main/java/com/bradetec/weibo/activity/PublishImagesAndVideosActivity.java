/*
 * Lets a logged-in user compose a post from text, pictures or a single video, an optional tag, an
 * optional shop and @mentions, then submits it to the server. Gallery picks and camera captures
 * are passed to ImageUploadHelper, and its callbacks write the uploaded URLs into mListImage,
 * videoUrl and videoCoverUrl while rebuilding selectMedia, the list the grid adapter shows. Shop
 * and mention choices made on other screens come back as broadcasts; the receiver reads the chosen
 * values from PublishDataHelper, which initData clears at start. publishBlog reads all of this
 * shared state into one PublishRequest. onCreate must run getArg before initView and
 * getPublishTags, since both read the passed shop name and tag id.
 */
package com.bradetec.weibo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dalong.recordlib.RecordVideoActivity;
import com.luck.picture.lib.model.FunctionConfig;
import com.luck.picture.lib.model.PictureConfig;
import com.luck.picture.lib.ui.PictureVideoPlayActivity;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.adapter.GridImageAdapter;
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
import com.bradetec.weibo.helper.common.ImageUploadHelper;
import com.bradetec.weibo.helper.common.ToastHelper;
import com.bradetec.weibo.helper.data.PublishDataHelper;
import com.bradetec.weibo.manager.ToolBarManager;
import com.bradetec.weibo.util.FullyGridLayoutManager;
import com.bradetec.weibo.view.weiboview.WeiboEditText;
import com.bradetec.weibo.view.weiboview.WeiboTextChangeCallBack;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in fields shared by the click handlers, the upload callbacks and the
 * broadcast receiver, all of which run on the activity.
 */
public class PublishImagesAndVideosActivity extends BaseActivity {

    private static final String TAG = PublishImagesAndVideosActivity.class.getName();

    private RecyclerView recyclerView;
    /**
     * 选择模式
     */
    private int selectMode = 1;
    /**
     * 最大可选择数量
     */
    private int maxSelectNum = 9;

    /**
     * Passed to FunctionConfig.setShowCamera in initConfig.
     */
    private boolean isShow = false;
    /**
     * 显示类型
     * 2-视频，1-图片
     */
    private int selectType = 2;
    /**
     * Passed unchanged to FunctionConfig.setCopyMode.
     */
    private int copyMode = 0;

    /**
     * enablePreview and isPreviewVideo only take effect through initConfig.
     */
    private boolean enablePreview = true;
    private boolean isPreviewVideo = true;
    /**
     * 是否裁剪
     */
    private boolean enableCrop = false;
    /**
     * When true, initConfig applies the blue theme colours to the picker.
     */
    private boolean theme = false;
    /**
     * When true, the picker uses the select_cb drawable for its check boxes.
     */
    private boolean selectImageType = false;
    /**
     * crop 宽
     */
    private int cropW = 600;
    /**
     * crop 高
     */
    private int cropH = 600;
    /**
     * compress 开启压缩的宽，单位是px
     */
    private int compressW = 0;
    /**
     * compress 开启压缩的高，单位是px
     */
    private int compressH = 0;
    /**
     * 是否压缩
     */
    private boolean isCompress = false;
    /**
     * 显示框类型
     */
    private boolean isCheckNumMode = false;
    /**
     * 压缩编码
     */
    private int compressFlag = 1;
    /**
     * Tag id from the launching intent; 0 means none. It preselects a tag in initPublishTags and
     * is the fallback tag in publishBlog.
     */
    private int tagId;
    /**
     * Shop id from the launching intent; used only when no shop has been chosen through the
     * broadcast.
     */
    private int shopId;
    /**
     * The current selection. The same list object is given to the picker config, shown by the
     * adapter and rebuilt by the upload callbacks; for pictures its order must match mListImage so
     * one index deletes from both.
     */
    private List<LocalMedia> selectMedia = new ArrayList<>();
    /**
     * This is the request code for RecordVideoActivity.
     */
    public static final int TAKE_DATA = 200;

    /**
     * 上传到服务器的
     * 图片地址们
     */
    private List<String> mListImage;
    /**
     * 上传到服务器的
     * 视频地址
     */
    private String videoUrl;
    /**
     * 上传到服务器的
     * 视频封面地址
     */
    private String videoCoverUrl;

    /**
     * Built once in initConfig and refreshed with the current selection before each gallery pick.
     */
    private FunctionConfig config;
    private GridImageAdapter adapter;
    private LinearLayout ll_tags;
    private LinearLayout ll_select_shop;
    private WeiboEditText et_content;
    private GridView gv_tags;
    private TextView tv_shop_name;
    /**
     * mActivity and mContext both refer to this activity.
     */
    private Activity mActivity;
    private Context mContext;
    private ApiGetHelper mApiGetHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private String shopName;
    /**
     * Set only by the shop broadcast; once set it takes priority over shopId, even when it holds
     * the empty shop id.
     */
    private ShopInfo mShopInfo;

    private ImageUploadHelper mImageUploadHelper;

    /**
     * The type of the first result decides the upload: type 2 sends just that item as a video, any
     * other type sends the whole list as pictures. Because the picker is given selectMedia, the
     * result holds the full selection, not only the new picks.
     */
    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            if (resultList != null) {
                LocalMedia media = resultList.get(0);
                if (media.getType() == 2) {
                    mImageUploadHelper.uploadVideosToServer(media);
                } else {
                    mImageUploadHelper.uploadPicsToServer(resultList);
                }
            }
        }
    };

    /**
     * type 0 is the add cell, type 1 the delete control of an existing item.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, final int position) {
            int mType = type;
            switch (mType) {
                case 0:
                    int id = 0;
                    // 0为添加图片
                    if (selectMedia.size() == 0) {
                        id = R.array.video_image_option;
                    } else {
                        id = R.array.only_image_option;
                    }
                    new AlertDialogWrapper.Builder(mActivity)
                            .setItems(id, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            pickImage();
                                            break;
                                        case 1:
                                            getImageFromCamera();
                                            break;
                                        case 2:
                                            getVideoFromCamera();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .show();
                    break;
                // position is final so the confirm listener can use it after the dialog closes.
                case 1:
                    //删除对应位置的照片
                    new AlertDialogWrapper.Builder(mActivity)

                            .setMessage(R.string.string_commit_delete)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteMedia(position);
                                }
                            })
                            .show();
                    break;
            }
        }
    };

    /**
     * Removes the same index from selectMedia and from mListImage, relying on both lists being in
     * the same order: pictures [a,b,c] with URLs [ua,ub,uc], deleting position 1, leave [a,c] and
     * [ua,uc]. An empty mListImage means the item is the video, so both video URLs are cleared and
     * publishBlog will not send them.
     */
    private void deleteMedia(int position) {
        selectMedia.remove(position);
        if (mListImage.size() > 0) {
            mListImage.remove(position);
        } else {
            videoUrl = null;
            videoCoverUrl = null;
        }
        adapter.notifyItemRemoved(position);
    }

    /**
     * Output file path given to RecordVideoActivity; filled in by initData.
     */
    String videoPath = null;

    /**
     * Asks for the CAMERA permission through Acp, then opens RecordVideoActivity in photo-only
     * mode; the result is handled in onActivityResult under TAKE_DATA. A refusal only shows a
     * toast.
     */
    private void getImageFromCamera() {
        Acp.getInstance(mActivity)
                .request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                Intent mIntent = new Intent(mActivity, RecordVideoActivity.class);
                                mIntent.putExtra("mIsOnlyPhoto", true);
                                mIntent.putExtra("video_path", videoPath);
                                startActivityForResult(mIntent, TAKE_DATA);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.request_permission_error));
                            }
                        });
    }

    /**
     * Same flow as getImageFromCamera, but it needs both CAMERA and RECORD_AUDIO and opens the
     * recorder with mIsOnlyPhoto false.
     */
    private void getVideoFromCamera() {
        Acp.getInstance(mActivity)
                .request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                Intent mIntent = new Intent(mActivity, RecordVideoActivity.class);
                                mIntent.putExtra("mIsOnlyPhoto", false);
                                mIntent.putExtra("video_path", videoPath);
                                startActivityForResult(mIntent, TAKE_DATA);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.request_permission_error));
                            }
                        });
    }

    /**
     * Copies the option fields into a new FunctionConfig and installs it as the picker's global
     * config with PictureConfig.init. Any exception is printed and the rest of the setup is
     * skipped.
     */
    private void initConfig() {
        try {
            int draw = R.drawable.select_cb;
            config = new FunctionConfig();
            config.setType(selectType);
            config.setCopyMode(copyMode);

            config.setCompress(isCompress);
            config.setEnablePixelCompress(true);
            config.setEnableQualityCompress(true);
            config.setMaxSelectNum(maxSelectNum);
            config.setSelectMode(selectMode);
            config.setShowCamera(isShow);
            config.setEnablePreview(enablePreview);
            config.setEnableCrop(enableCrop);
            config.setPreviewVideo(isPreviewVideo);
            config.setRecordVideoDefinition(1);
            config.setRecordVideoSecond(60);
            config.setCropW(cropW);
            config.setCropH(cropH);
            config.setCheckNumMode(isCheckNumMode);
            config.setCompressQuality(100);
            // Four columns, the same count as the publish grid in initView.
            config.setImageSpanCount(4);
            config.setSelectMedia(selectMedia);
            config.setCompressFlag(compressFlag);
            config.setCompressW(compressW);
            config.setCompressH(compressH);
            // The colour overrides apply only with the theme on, and the preview, complete and
            // bottom bar colours only when number-check mode is off.
            if (theme) {
                config.setThemeStyle(ContextCompat.getColor(mActivity, R.color.blue));
                if (!isCheckNumMode) {
                    config.setPreviewColor(ContextCompat.getColor(mActivity, R.color.white));
                    config.setCompleteColor(ContextCompat.getColor(mActivity, R.color.white));
                    config.setPreviewBottomBgColor(ContextCompat.getColor(mActivity, R.color.blue));
                    config.setBottomBgColor(ContextCompat.getColor(mActivity, R.color.blue));
                }
            }
            if (selectImageType) {
                config.setCheckedBoxDrawable(draw);
            }
            PictureConfig.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the current selection back into the config and re-initialises the picker before opening
     * it, so the gallery starts from what the grid shows. Picks return through resultCallback.
     */
    private void pickImage() {
        config.setSelectMedia(selectMedia);
        PictureConfig.init(config);
        PictureConfig.getPictureConfig().openPhoto(mContext, resultCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_images_and_videos);

        mActivity = this;
        mContext = this;

        // initConfig runs first because later handlers use config, and initData creates mListImage
        // and the upload helper before any view can start an upload. registerReceiver runs last,
        // once tv_shop_name and et_content exist for it to update.
        initConfig();
        checkLogin();
        getArg();
        initData();
        initView();
        getPublishTags();
        setToolBar();

        registerReceiver();
    }

    /**
     * 检查登录
     */
    private void checkLogin() {
        // checkLoginAndRedirect is called for its redirect; onCreate continues whichever value it
        // returns.
        boolean isLogin = WeiboInitHelper.getInstance(this).getWeiboHandler().checkLoginAndRedirect(mActivity);
        if (!isLogin) {
            return;
        }
    }

    /**
     * 获取传参
     */
    private void getArg() {
        // A missing bundle leaves tagId and shopId at 0 and shopName null, which the later checks
        // treat as no preset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tagId = bundle.getInt("tagId", 0);
            shopId = bundle.getInt("shopId", 0);
            shopName = bundle.getString("shopName");
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
        gv_tags = (GridView) findViewById(R.id.gv_tags);
        ll_select_shop = (LinearLayout) findViewById(R.id.ll_select_shop);
        // The chosen shop comes back through the broadcast.publish.set.shopinfo broadcast, not
        // through an activity result.
        ll_select_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStartHelper.startActivity(mActivity, ShopListActivity.class);
            }
        });
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        if (shopName != null && !shopName.equals("")) {
            tv_shop_name.setText(shopName);
        }
        et_content = (WeiboEditText) findViewById(R.id.et_content);
        // Typing @ opens AtListActivity; the chosen person arrives later as
        // broadcast.publish.set.at.item.
        et_content.init(new WeiboTextChangeCallBack() {
            @Override
            public void onInputAt() {
                ActivityStartHelper.startActivity(mActivity, AtListActivity.class);
            }
        });
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new GridImageAdapter(mActivity, onAddPicClickListener);
        // The adapter uses the same cap of maxSelectNum (9) as the picker.
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                LocalMedia item = adapter.getItem(position);
                if (item != null) {
                    // Type 2 marks a video, which plays in PictureVideoPlayActivity with the
                    // shared config; anything else opens the picture preview at the tapped
                    // position over the whole selection.
                    if (item.getType() == 2) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(mActivity, PictureVideoPlayActivity.class);
                        bundle.putString("video_path", item.getPath());
                        bundle.putSerializable("function_config", config);
                        bundle.putBoolean("is_show_finish", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        PictureConfig.getPictureConfig().externalPicturePreview(mContext,
                                position, selectMedia);
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture returns at once, before super is called. Result code 1000 carries a
        // video path and 1001 a photo path; other codes fall through to super.
        switch (requestCode) {
            case TAKE_DATA:
                if (resultCode != RESULT_CANCELED) {
                    LocalMedia mLocalMedia = new LocalMedia();
                    if (resultCode == 1000) {
                        // 返回视频地址
                        String mPath = data.getStringExtra("TAKE_VIDEO_PATH");
                        mLocalMedia.setType(2);
                        mLocalMedia.setPath(mPath);
                        // 上传视频给服务器
                        mImageUploadHelper.uploadVideosToServer(mLocalMedia);
                    } else if (resultCode == 1001) {
                        // 返回照片地址
                        String mPath = data.getStringExtra("TAKE_PHOTO_PATH");
                        mLocalMedia.setType(1);
                        mLocalMedia.setPath(mPath);
                        // 上传照片给服务器
                        mLocalMedia.setUploaded(false);
                        selectMedia.add(mLocalMedia);
                        mImageUploadHelper.uploadPicsToServer(selectMedia);
                    }
                } else {
                    return;
                }
                break;
        }
        // super receives null in place of the result intent.
        super.onActivityResult(requestCode, resultCode, null);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Clears shop, tag and mention choices left in PublishDataHelper, so values from an
        // earlier screen are not published with this one.
        PublishDataHelper.clear();
        mActivity = this;

        mImageUploadHelper = new ImageUploadHelper(mActivity, null, Boolean.FALSE);

        mListImage = new ArrayList<>();

        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);

        // Makes sure the kingmo folder exists on external storage.
        File mImgFile = new File(Environment.getExternalStorageDirectory(), "kingmo");
        if (!mImgFile.exists()) {
            mImgFile.mkdirs();
        }
        // mSimpleDateFormat is a field initialiser and so is ready before onCreate. The name is
        // VID_ plus a yyyyMMdd_HHmmss timestamp plus .mp4 in the camera folder.
        videoPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/VID_" + mSimpleDateFormat.format(new Date(System
                .currentTimeMillis())) + ".mp4";
        mImageUploadHelper.setCallback(new ImageUploadHelper.UploadEndCallback() {
            @Override
            public void uploadImageEnd(List<String> imgURL, List<LocalMedia> imgs) {

                // imgs may be the same list object as selectMedia, since onActivityResult uploads
                // selectMedia itself; copying it first keeps selectMedia.clear() below from
                // emptying the result.
                List<LocalMedia> temp = new ArrayList<>();
                temp.addAll(imgs);

                // The list is rebuilt from this result. The whole selection can be uploaded again
                // when one photo is added, and this keeps each URL from being listed twice.
                mListImage.clear();
                for (String string : imgURL) {
                    if (!mListImage.contains(string)) {
                        mListImage.add(string);
                    }
                }
                // A picture result drops any video URL, so a post never carries both kinds of
                // media from one selection.
                videoUrl = null;
                selectMedia.clear();
                selectMedia.addAll(temp);
                adapter.setList(selectMedia);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void uploadVideoEnd(String url, LocalMedia video) {
                // A finished video upload makes the video the only selected item.
                videoUrl = url;
                selectMedia.clear();
                selectMedia.add(video);
                adapter.setList(selectMedia);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void uploadVideoCoverEnd(String videoCover) {
                // The cover URL arrives through its own callback and is sent with the video in
                // publishBlog.
                videoCoverUrl = videoCover;
            }
        });
    }

    /**
     * 获取微博标签
     */
    private void getPublishTags() {
        // On a connection error nothing happens and the tag row keeps its layout state.
        mApiGetHelper.getPublishTags(new ApiGetResultCallback() {
            @Override
            public void onResult(APIResultInfo apiResult, boolean mSeverConnectionError) {
                if (!mSeverConnectionError) {
                    initPublishTags(apiResult);
                }
            }
        });
    }

    /**
     * 设置标签
     *
     * @param apiResult
     */
    private void initPublishTags(APIResultInfo<List<TagInfoResult>> apiResult) {
        // A null item list hides the tag row; an empty list still shows it.
        List<TagInfoResult> tagList = apiResult.getItems();
        if (tagList == null) {
            ll_tags.setVisibility(View.GONE);
        } else {
            ll_tags.setVisibility(View.VISIBLE);
            // Marks every tag whose id equals the passed tagId as selected before the adapter is
            // built, so it is drawn already checked.
            if (tagId > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    TagInfoResult tagInfoResult = tagList.get(i);
                    if (tagInfoResult.getId() == tagId) {
                        tagInfoResult.setStatus(TagAdapter.STATUS_SELECTED);
                    }
                }
            }
            gv_tags.setAdapter(new TagAdapter(mActivity, tagList));
        }
    }

    /**
     * 设置toolbar
     */
    private void setToolBar() {

        // The left button asks for confirmation before closing; the right button starts
        // publishBlog.
        ToolBarManager.getInstance().init(mActivity);
        ToolBarManager.getInstance().setTitle("发布消息");
        ToolBarManager.getInstance().setLeftText(getString(R.string.string_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialogWrapper.Builder(mActivity)
                        .setMessage(R.string.string_commit_quit_publish)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();

            }
        });
        ToolBarManager.getInstance().setRightText(getString(R.string.string_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishBlog();
            }
        });
    }

    /**
     * 发布微博
     */
    private void publishBlog() {

        // Ignores taps that FastClickUtil counts as too fast, so repeated taps do not send the
        // post twice.
        if (FastClickUtil.isFastClick()) {
            return;
        }

        PublishRequest publishRequest = new PublishRequest();
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);
        publishRequest.setMemberId(weiboUserHelper.getMemberId());
        publishRequest.setManagerId(weiboUserHelper.getManagerId());

        // Text is required; a post with media but no text shows string_empty_publish and is not
        // sent.
        String content = et_content.getText().toString();
        if (content == null || content.equals("")) {
            ToastHelper.showToastShort(mActivity, R.string.string_empty_publish);
            return;
        }

        try {
            // Content is URL-encoded as UTF-8, so "hello world" is sent as "hello+world". If
            // encoding fails, the request goes out with no content set.
            String postContent = URLEncoder.encode(content, "UTF-8");
            publishRequest.setContent(postContent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With both picture URLs and a video URL present, the video block runs second, so media
        // type 1 is what gets sent.
        if (mListImage.size() > 0) {
            publishRequest.setMideaUrl(mListImage);
            publishRequest.setMediaType(0);
        }

        if (videoUrl != null) {
            publishRequest.setVideoUrl(videoUrl);
            publishRequest.setVideoCoverUrl(videoCoverUrl);
            publishRequest.setMediaType(1);
        }

        // A shop chosen through the broadcast wins over the passed shopId. Choosing the empty shop
        // sends no shop at all, even when shopId was 12.
        if (mShopInfo != null) {
            if (mShopInfo.getId() != ShopListActivity.EMPTY_SHOP_ID) {
                publishRequest.setRelationShopId(mShopInfo.getId());
            }
        } else if (shopId > 0) {
            publishRequest.setRelationShopId(shopId);
        }

        publishRequest.setPublishType(WeiboConstants.MSG_PUBLISH_TYPE_ORIGINAL);

        // A tag stored in PublishDataHelper wins; otherwise the passed tagId is used when above 0.
        TagInfoResult tag = PublishDataHelper.getTag();
        if (tag != null) {
            publishRequest.setTagId(tag.getId());
        } else if (tagId > 0) {
            publishRequest.setTagId(tagId);
        }
        publishRequest.setAtList(et_content.getAtItemList());

        // Only a success code shows the toast, broadcasts the new post and closes the screen; any
        // other code leaves the screen open.
        mApiPostOrPutHelper.publishBlog(publishRequest, new ApiPostOrPutResultCallback() {
            @Override
            public void onResult(int errorCode) {
                if (errorCode == ConfigCommon.API_RESULT_SUCCESS) {
                    ToastHelper.showToastShort(mActivity, R.string.string_publish_success);
                    MsgHelper msgHelper = new MsgHelper(mActivity);
                    msgHelper.sendBroadcastPublishSuccess();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the receiver from touching views after the
        // screen is gone.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {

        // A registration failure is printed and ignored, so the shop name and mentions then never
        // update.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.publish.set.shopinfo");
            filter.addAction("broadcast.publish.set.at.item");
            mActivity.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void unregisterReceiver() {
        try {
            // The exception is swallowed, e.g. when registration had failed earlier.
            mActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the shop and mention actions are handled; other actions are ignored.
            if (action.equals("broadcast.publish.set.shopinfo")) {
                mShopInfo = PublishDataHelper.getShopInfo();
                // Empty-shop or missing info resets the label to the select-shop prompt.
                if (mShopInfo != null && mShopInfo.getId() != ShopListActivity.EMPTY_SHOP_ID) {
                    tv_shop_name.setText(mShopInfo.getName());
                } else {
                    tv_shop_name.setText(R.string.string_select_shop);
                }
            } else if (action.equals("broadcast.publish.set.at.item")) {
                List<AtItemModel> atModelList = PublishDataHelper.getAtItemList();
                // Only the last entry is added, on the basis that each broadcast follows one new
                // mention being appended to the list.
                if (atModelList.size() > 0) {
                    AtItemModel newModel = atModelList.get(atModelList.size() - 1);
                    et_content.addAtItem(newModel);
                }
            }
        }
    };

    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

}
