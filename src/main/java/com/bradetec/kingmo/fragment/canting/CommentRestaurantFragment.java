/*
 * Lets the user write a comment on one restaurant, choose a star score and attach at most one
 * photo, then posts it to the server. onCreateView reads the shop id from the arguments, sets the
 * defaults, wires the views and toolbar, and starts a request that fills a header with the shop's
 * icon, name, location and food type. Image URLs returned by the upload helper collect in
 * mListImageSelect, which drives both the thumbnail strip and the images sent on submit. Picking a
 * photo is handed to mImageUploadHelper, so activity results have to be forwarded to it.
 */
package com.bradetec.kingmo.fragment.canting;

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
import com.bradetec.kingmo.bean.Restaurant;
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

/***
 *   描述：店铺评论
 *
 */
public class CommentRestaurantFragment extends Fragment  {

    private ImageView ivAddImage;
    private EditText etCommentDescription;
    private LinearLayout layoutPicContainer;

    /**
     * Set in onAttach and used as the context for dialogs, toasts and requests and to close the
     * screen, so every later step assumes the fragment is attached.
     */
    private FragmentActivity mActivity;

    /**
     * Replaced on each image pick; onActivityResult forwards to whichever instance is current, so
     * a result reaches the helper that opened the picker.
     */
    private ImageUploadHelper mImageUploadHelper;

    /**
     * Image URLs chosen so far, without duplicates; the add button refuses more once it holds one
     * entry, and submit sends its contents as an array.
     */
    private List<String> mListImageSelect;

    private View mView;
    /**
     * Restaurant id taken from the arguments; stays 0 when the bundle or key is missing.
     */
    private int mShopId;

    private RatingBarView ratingBarShop;
    /**
     * Star score sent with the comment; starts at 3 and is overwritten by each rating tap.
     */
    private int mShopScore;
    private int mGoodsScore;//商品评分
    public LinearLayout shop_item;
    public RoundImageView shop_pic;
    public TextView shop_title;
    public TextView shop_dec;
    public TextView shop_foodtype;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed to the image helper; nothing else in
        // this fragment consumes activity results.
        mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the shop id must be read before initView, whose shop request formats it
        // into the URL, and initData must run before initView, which reads mShopScore and whose
        // click listener uses mListImageSelect.
        mView = inflater.inflate(R.layout.fragment_comment_restaurant, container, false);
        getParamater();
        initData();
        initView();
        setToolBar();

        return mView;
    }

    /**
     * Reads the id from a nested bundle stored under "bundle". The activity is finished only when
     * arguments exist and the id is 0 or negative; with no arguments at all the id stays 0 and
     * nothing closes. Any exception is printed and ignored.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bd = getArguments().getBundle("bundle");
                if (bd != null) {
                    mShopId = bd.getInt("restaurantid", 0);
                }

                if (mShopId <= 0) mActivity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initData() {

        mImageUploadHelper = new ImageUploadHelper(mActivity, this, false);

        mListImageSelect = new ArrayList<>();

        // Both scores start at 3, so a user who never taps the bar submits 3 stars.
        mShopScore = 3;
        mGoodsScore = 3;
    }

    private void initView() {
        ivAddImage = (ImageView) mView.findViewById(R.id.ivAddImage);
        layoutPicContainer = (LinearLayout) mView.findViewById(R.id.layoutPicContainer);
        etCommentDescription = (EditText) mView.findViewById(R.id.et_comment_description);

        ratingBarShop = (RatingBarView) mView.findViewById(R.id.ratingbar_shop);

        ratingBarShop.setStar(mShopScore);
        ratingBarShop.setmClickable(true);


        ivAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One image is the limit: with one already chosen, a tap shows a message dialog
                // and returns without opening the picker.
                if (mListImageSelect.size() >= 1) {
                    new AlertDialogWrapper.Builder(mActivity)
                            .setMessage(R.string.fragment_comment_shop_too_many_picture)
                            .setNegativeButton(R.string.ok, null).show();
                    return;
                }
                selectImage();
            }
        });


        ratingBarShop.setOnRatingListener(new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                // Stored unchanged and read only when submit builds the request.
                mShopScore = RatingScore;
            }
        });

        // The header views are looked up before requestShopInfo, because both of its success
        // callbacks write into them.
        shop_item =(LinearLayout)mView.findViewById(R.id.shop_item);
        shop_pic =(RoundImageView)mView.findViewById(R.id.shop_pic);
        shop_title =(TextView)mView.findViewById(R.id.shop_title);
        shop_dec =(TextView)mView.findViewById(R.id.shop_dec);
        shop_foodtype =(TextView) mView.findViewById(R.id.shop_foodtype);
        requestShopInfo();

    }


    private void requestShopInfo() {
        HttpGetCacheHelper mHttpCacheHelper = new HttpGetCacheHelper(mActivity);

        // The id is turned into a string before formatting; for example, id 12 ends the path with
        // /restaurants/12.
        String url = String.format("https://mall.example/api/v1/catering/restaurants/%1$s", mShopId + "");
        // Network data is tried first; a network success and a cache success both go to
        // formatRestaurantJSON, while a failure is ignored and the header keeps whatever the
        // layout shows.
        mHttpCacheHelper.loadFromHttpFirst(
                url,
                new HttpGetCacheCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        formatRestaurantJSON(responseInfo.result);
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onCacheSuccess(String result) {
                        formatRestaurantJSON(result);
                    }
                }
        );
    }

    /**
     * Parses the response envelope as APIResultInfo of Restaurant and takes its single item. A
     * null item leaves the header untouched. Any exception, such as malformed JSON or a null
     * field, is printed and swallowed, and the fields after the failing one stay unfilled.
     */
    private void formatRestaurantJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<Restaurant> apiInfo = new APIResultInfo<Restaurant>();
            apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<Restaurant>>() {
            }.getType());

            Restaurant mInfo = apiInfo.getItem();


            if (mInfo != null) {

                String icon = mInfo.getIcon().toString();
                BitmapShowHelper.show(mActivity, shop_pic, icon);

                String Name = mInfo.getName().toString();
                shop_title.setText(Name);

                String Location = mInfo.getLocation().toString();

                // An empty location shows nothing. The literal text "[]" falls back to the current
                // mall's name when MallHelper has one; any other value is shown after the location
                // label string.
                if (Location != null && !Location.equals("")) {
                    if (Location.equals("[]")) {
                        if (MallHelper.getMall(mActivity) != null && MallHelper.getMall(mActivity).getName() != null) {
                            shop_dec.setText(MallHelper.getMall(mActivity).getName());
                        }
                    } else {
                        shop_dec.setText(mActivity.getString(R.string.fragment_shop_location) + Location);
                    }
                }


                // A separate try, so a failure while reading the restaurant type is contained
                // here.
                try {
                    if (mInfo.getRestaurantType() != null && mInfo.getRestaurantType().getName() != null) {
                        String FoodTypes = mInfo.getRestaurantType().getName();

                        // The food type view becomes visible only here, and only for a non-empty
                        // name.
                        if (FoodTypes != null && !FoodTypes.equals("")) {
                            shop_foodtype.setText(FoodTypes);
                            shop_foodtype.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Proceeds only when the login check returns true. The text is then validated: empty shows a
     * toast, and more than 140 characters shows another (140 passes, 141 is rejected). Only valid
     * text builds the request with member id, text, device IP, score and images.
     */
    private void submit() {
        LoginHelper mLoginHelper = new LoginHelper(mActivity);
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {

            int memberId = mLoginHelper.getUserID();
            String desc = etCommentDescription.getText().toString();
            if (desc == null || desc.equals("")) {
                ToastHelper.showToastShort(mActivity, R.string.fragment_comment_shop_empty_comment);
            } else {
                if (desc.length() > 140) {
                    ToastHelper.showToastShort(mActivity, R.string.fragment_comment_shop_comment_toolong);
                } else {
                    ShopCommentRequestInfo shopCommentRequestInfo = new ShopCommentRequestInfo();
                    shopCommentRequestInfo.setMemberId(memberId);
                    shopCommentRequestInfo.setComments(desc);
                    shopCommentRequestInfo.setIp(CommonUtil.getIpAddress(mActivity));

                    shopCommentRequestInfo.setScore(mShopScore);
                    // An empty selection is sent as an empty array.
                    shopCommentRequestInfo.setImages(mListImageSelect.toArray(new String[mListImageSelect.size()]));

                    String url = String.format("https://mall.example/api/v1/catering/restaurants/%1$s/comments", mShopId);
                    HttpPostOrPutHelper mHttpPostOrPutHelper = new HttpPostOrPutHelper();
                    Gson gson = new Gson();
                    // The request object is serialised with Gson and becomes the POST body.
                    String params = gson.toJson(shopCommentRequestInfo);

                    mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback<String>() {

                        @Override
                        public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                            // An HTTP success is still checked through ErrorCodeHelper; only when
                            // it reports success does a toast show and the activity close,
                            // otherwise the screen stays open for another try.
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                            if (isSuccess) {
                                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.fragment_comment_shop_success));
                                mActivity.finish();
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            // A network failure only shows a toast; the screen and the typed text
                            // remain.
                            ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.fragment_comment_shop_fail));
                        }
                    });
                }
            }
        }
    }

    /**
     * The toolbar is shared through a singleton and bound to this fragment's view. Back closes the
     * activity, and the right text is the only trigger for submit.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_shop_comment_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        ToolBarManager.getInstance().setRightText(
                getString(R.string.fragment_comment_shop_publish),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                }
        );
    }

    private void selectImage() {
        // A fresh helper is created before each dialog, so mImageUploadHelper always points at the
        // one whose picker is open.
        mImageUploadHelper = new ImageUploadHelper(mActivity, CommentRestaurantFragment.this, false);
        mImageUploadHelper.showPhotoDialog(new ImageUploadHelper.UploadEndCallback() {
            @Override
            public void uploadEnd(String imgURL, Bitmap bitmap) {
                // The contains check keeps the same URL from being added twice; the strip is
                // rebuilt either way.
                if (!mListImageSelect.contains(imgURL)) {
                    mListImageSelect.add(imgURL);
                }

                refreshImageContainer();
            }
        }, 600);
    }

    /**
     * Rebuilds every thumbnail from mListImageSelect after clearing the container. Each item view
     * is tagged with its URL so its click handler knows which entry to delete.
     */
    private void refreshImageContainer() {
        layoutPicContainer.removeAllViews();

        if (mListImageSelect != null && mListImageSelect.size() > 0) {
            for (String imgURL : mListImageSelect) {
                View itemView = View.inflate(mActivity, R.layout.comment_image_item, null);
                ImageView img = (ImageView) itemView.findViewById(R.id.img);
                itemView.setTag(imgURL);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read from the tag when the item is clicked, not captured from
                        // the loop variable.
                        final String path = v.getTag().toString();
                        new AlertDialogWrapper.Builder(mActivity)
                                .setMessage(R.string.fragment_comment_shop_delete_image)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes only the first entry equal to the tagged URL and
                                        // rebuilds the strip only when something was actually
                                        // removed.
                                        if (path != null && mListImageSelect != null && mListImageSelect.size() > 0) {
                                            boolean hasDelete = false;
                                            for (int i = 0; i < mListImageSelect.size(); i++) {
                                                String imgTemp = mListImageSelect.get(i);
                                                if (imgTemp.equals(path)) {
                                                    mListImageSelect.remove(i);
                                                    hasDelete = true;
                                                    break;
                                                }
                                            }

                                            if (hasDelete) refreshImageContainer();
                                        }
                                    }
                                })
                                .show();
                    }
                });
                BitmapShowHelper.show(mActivity, img, imgURL);

                layoutPicContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

}
