/*
 * Shows a form for rating one shop and writing a comment with at most one picture, then posts it
 * as JSON to the shop's comments endpoint. onCreateView reads the shop id from the arguments, sets
 * the default score and an empty image list, binds the views, and starts loading the shop header
 * from HTTP or cache. The rating bar, the picture helper and the comment box fill the fragment's
 * fields. The toolbar's publish button calls submit, which validates those fields and sends them.
 * Picker results return through onActivityResult to whichever ImageUploadHelper instance opened
 * the dialog most recently.
 */
package com.bradetec.kingmo.fragment.shanghu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopCommentRequestInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.RatingBarView;
import com.bradetec.kingmo.view.RoundImageView;
import com.bradetec.library.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentShopFragment extends Fragment {

    private View mView;
    /**
     * Set in onAttach from the context, which is cast to FragmentActivity; every dialog, toast,
     * helper and finish() call uses it.
     */
    private FragmentActivity mActivity; // 上下文环境
    private RatingBarView ratingBarShop; // 评分控件

    /**
     * Read from the arguments in getParamater. It stays 0 when no arguments are passed, and both
     * request URLs are built from it.
     */
    private int mShopId;
    /**
     * 商铺信息 begin*
     */
    public LinearLayout shop_item;
    public RoundImageView shop_pic;
    public TextView shop_title;
    public TextView shop_dec;

    /**
     * 商铺信息 end*
     */

    private EditText etCommentDescription; // 评论内容编辑框

    private ImageView ivAddImage; // 添加图片按钮
    /**
     * Uploaded picture URLs with no duplicates. It is sent as the images array on submit and
     * rendered by refreshImageContainer.
     */
    private List<String> mListImageSelect; // 选中图片URL列表
    private LinearLayout layoutPicContainer; // 图片容器

    /**
     * Replaced on every selectImage call, so onActivityResult always forwards to the helper whose
     * dialog is open.
     */
    private ImageUploadHelper mImageUploadHelper; // 图片上传辅助类


    // for shop
    private int mShopScore; // 分数
    private int mGoodsScore; // 分数

    /**
     * 获取上下文
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    /**
     * 加载框架布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the id must be read before the shop request, and initData must run
        // before initView, which reads mShopScore and mListImageSelect.
        mView = inflater.inflate(R.layout.fragment_comment_shop, container, false);
        getParamater();
        initData();
        initView();
        setToolBar();
        return mView;
    }

    /**
     * Takes the shop id from a nested bundle under the key "bundle". A missing key gives 0, which
     * finishes the host activity. When there are no arguments at all nothing is checked and the id
     * stays 0.
     */
    private void getParamater() {
        try {
            if (this.getArguments() != null) {
                Bundle bundle = this.getArguments().getBundle("bundle");
                if (bundle != null) {
                    mShopId = bundle.getInt("shopid", 0);
                }
                if (mShopId <= 0) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mImageUploadHelper = new ImageUploadHelper(mActivity, this, false);
        mListImageSelect = new ArrayList<String>();
        mShopScore = 3;
        mGoodsScore = 3;

    }

    /**
     * 处理数据
     */
    private void initView() {
        shop_item = (LinearLayout) mView.findViewById(R.id.shop_item);
        shop_pic = (RoundImageView) mView.findViewById(R.id.shop_pic);
        shop_title = (TextView) mView.findViewById(R.id.shop_title);
        shop_dec = (TextView) mView.findViewById(R.id.shop_dec);
        ivAddImage = (ImageView) mView.findViewById(R.id.ivAddImage);
        layoutPicContainer = (LinearLayout) mView.findViewById(R.id.layoutPicContainer);
        etCommentDescription = (EditText) mView.findViewById(R.id.et_comment_description);


        ratingBarShop = (RatingBarView) mView.findViewById(R.id.ratingbar_shop);
        ratingBarShop.setStar(mShopScore);
        ratingBarShop.setmClickable(true);


        ivAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One picture at most: once the list holds an entry, the dialog explains the limit
                // and the picker is not opened.
                if (mListImageSelect.size() >= 1) {
                    new AlertDialogWrapper.Builder(mActivity).setMessage(R.string.fragment_comment_shop_too_many_picture).setNegativeButton(R.string.ok, null).show();
                } else {
                    selectImage();
                }

            }
        });
        // Keeps mShopScore in step with the stars the user taps; without this, submit would always
        // send the default 3.
        ratingBarShop.setOnRatingListener(new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                mShopScore = RatingScore;
            }
        });

        requestShopInfo();
    }

    /**
     * loadFromHttpFirst can answer through either the network or the cache callback, and both are
     * parsed the same way. A failed request leaves the header as the layout defines it.
     */
    private void requestShopInfo() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        String url = String.format("https://api.mall.example/api/v1/shop/%1$s", mShopId + "");
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatShopJSON(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatShopJSON(responseInfo);
            }
        });
    }

    /**
     * Parses an APIResultInfo<Shop> envelope and fills the header with the icon, the name and a
     * location line. Any exception during parsing or field access is caught and logged, so a
     * partly filled header is possible.
     */
    private void formatShopJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<Shop> apiResultInfo = new APIResultInfo<Shop>();
            apiResultInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<Shop>>() {
            }.getType());

            Shop shop = apiResultInfo.getItem();
            if (shop != null) {
                String imageUrl = shop.getIcon().toString();
                BitmapShowHelper.show(mActivity, shop_pic, imageUrl);
                String Name = shop.getName().toString();
                shop_title.setText(Name);
                String Location = shop.getShopLocation().toString();
                if (Location != null && !Location.equals("")) {
                    // A location serialized as "[]" counts as no location. The current mall's name
                    // is shown instead when MallHelper has one; otherwise the description text is
                    // left as it is.
                    if (Location.equals("[]")) {
                        if (MallHelper.getMall(mActivity)!=null&&MallHelper.getMall(mActivity).getName() != null) {
                            shop_dec.setText(MallHelper.getMall(mActivity).getName());
                        }
                    } else {
                        shop_dec.setText(mActivity.getString(R.string.fragment_shop_location) + Location);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交评论
     */
    private void submit() {
        LoginHelper loginHelper = new LoginHelper(mActivity);
        // The argument false is passed to the login check. The comment is built only when it
        // reports a logged-in user.
        if (loginHelper.checkLoginAndShowdialogifnotlogin(false)) {
            int memberId = loginHelper.getUserID();
            String desc = etCommentDescription.getText().toString();
            if (desc == null || desc.equals("")) {
                ToastHelper.showToastShort(mActivity, R.string.fragment_comment_shop_empty_comment);
            } else {
                // The limit counts Java chars (UTF-16 units), so a text of 141 chars is rejected
                // even when some of them are emoji that take two units each.
                if (desc.length() > 140) {
                    ToastHelper.showToastShort(mActivity, R.string.fragment_comment_shop_comment_toolong);
                } else {
                    // The request carries the member id, the text, the device IP, the score and
                    // the selected picture.
                    ShopCommentRequestInfo shopCommentRequestInfo = new ShopCommentRequestInfo();
                    shopCommentRequestInfo.setMemberId(memberId);
                    shopCommentRequestInfo.setComments(desc);
                    shopCommentRequestInfo.setIp(CommonUtil.getIpAddress(mActivity));
                    shopCommentRequestInfo.setScore(mShopScore);
                    // Copies the list into a String[] of exactly its size; with no picture
                    // selected this is an empty array.
                    shopCommentRequestInfo.setImages(mListImageSelect.toArray(new String[mListImageSelect.size()]));
                    String url = String.format("https://api.mall.example/api/v1/shop/%1$s/comments", mShopId);
                    HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
                    String params = new Gson().toJson(shopCommentRequestInfo);
                    httpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback<String>() {

                        @Override
                        public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                            // ErrorCodeHelper decides whether the response body means success; the
                            // true argument is passed through to it. On success the activity is
                            // closed. Otherwise nothing more happens here.
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                            if (isSuccess) {
                                ToastHelper.showToastShort(mActivity, getString(R.string.fragment_comment_shop_success));
                                mActivity.finish();
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            // Only transport-level failures reach this branch; an error code
                            // inside a successful HTTP response is handled by ErrorCodeHelper
                            // above.
                            ToastHelper.showToastShort(mActivity, getString(R.string.fragment_comment_shop_fail));
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置头部导航条
     */
    private void setToolBar() {
        // ToolBarManager is a shared instance bound to this fragment's view. It must be
        // initialised before the title and buttons are set.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_shop_comment_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRightText(getString(R.string.fragment_comment_shop_publish), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    private void selectImage() {
        // A fresh helper is created for each selection and passed 600 along with the callback. The
        // duplicate check means picking the same uploaded URL twice adds nothing, but the
        // container is still redrawn.
        mImageUploadHelper = new ImageUploadHelper(mActivity, this, false);
        mImageUploadHelper.showPhotoDialog(new ImageUploadHelper.UploadEndCallback() {
            @Override
            public void uploadEnd(String imgURL, Bitmap bitmap) {
                if (!mListImageSelect.contains(imgURL)) {
                    mListImageSelect.add(imgURL);
                }
                refreshImageContainer();
            }
        }, 600);
    }

    /**
     * 刷新图片显示容器
     */
    private void refreshImageContainer() {
        // Rebuilds every thumbnail from the list, clearing the old views first so entries are
        // neither duplicated nor left stale after a delete.
        layoutPicContainer.removeAllViews();
        if (mListImageSelect != null && mListImageSelect.size() > 0) {
            for (String imgURL : mListImageSelect) {
                View itemView = View.inflate(mActivity, R.layout.comment_image_item, null);
                ImageView img = (ImageView) itemView.findViewById(R.id.img);
                // The tag carries the URL so the click handler can find which entry to remove,
                // independent of the view's position.
                itemView.setTag(imgURL);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String path = v.getTag().toString();
                        new AlertDialogWrapper.Builder(mActivity).setMessage(R.string.fragment_comment_shop_delete_image).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (path != null && mListImageSelect != null && mListImageSelect.size() > 0) {
                                    String imgTemp;
                                    boolean hasDelete = false;
                                    // Removes the first entry equal to the tagged URL. Since
                                    // entries are unique, this is the only match, and the
                                    // container is redrawn only when something was removed.
                                    for (int i = 0; i < mListImageSelect.size(); i++) {
                                        imgTemp = mListImageSelect.get(i);
                                        if (imgTemp.equals(path)) {
                                            mListImageSelect.remove(i);
                                            hasDelete = true;
                                            break;
                                        }
                                    }
                                    if (hasDelete) {
                                        refreshImageContainer();
                                    }
                                }
                            }
                        }).show();
                    }
                });
                BitmapShowHelper.show(mActivity, img, imgURL);
                layoutPicContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {// 回调函数
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and camera results are handed to the latest ImageUploadHelper. It uploads the
        // image and then calls the uploadEnd callback set in selectImage.
        mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
    }

}
