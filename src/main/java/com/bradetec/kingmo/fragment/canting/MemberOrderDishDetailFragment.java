/*
 * Shows the details of one dish order. onCreateView reads the order id from the nested "bundle"
 * argument, binds the views, requests the order and sets up the toolbar. Whether the order arrives
 * over HTTP or from cache, it goes through formatJSON, which parses it into memberDishOrderInfo,
 * rebuilds the dish rows and fills the summary fields. The comment button's listener later reads
 * that parsed order. When the order allows deletion, a delete button appears; a confirmed tap
 * sends a status PUT, then re-binds the views and reloads the order.
 */
package com.bradetec.kingmo.fragment.canting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MemberDishOrderInfo;
import com.bradetec.kingmo.bean.MemberDishesItem;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;

/**
 * 功能：订单详情
 * 
 */
public class MemberOrderDishDetailFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so it is available to getParamater, the
     * requests and every listener.
     */
    private FragmentActivity mActivity;
    private View mView;
    private LayoutInflater mLayoutInflater;
    private Dialog mLoadingDialog;

    private LinearLayout ll_dishes_container;
    private TextView tv_dishes_total_count;
    private TextView tv_dishes_total_price;

    private TextView tv_order_restaurant_name;
    private TextView tv_order_sn;
    private TextView tv_order_time;
    private TextView tv_order_status;

    private TextView btn_order_comment;
    private View btn_order_delete;

    /**
     * Holds the order from the most recently parsed response and stays null until one has been
     * parsed.
     */
    private MemberDishOrderInfo memberDishOrderInfo;

    /**
     * Stays 0 when the fragment has no arguments, and becomes -1 when the nested bundle has no
     * "id" key.
     */
    private int mMemberOrderdishId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_member_dish_order_detail, container, false);
        mLayoutInflater = inflater;
        // Must run before requestOrderdishDetail, because the id read here is formatted into the
        // request URL.
        getParamater();
        initView();
        requestOrderdishDetail();

        setToolBar();

        return mView;
    }

    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    // The default of -1 for a missing key falls into the invalid-id check below.
                    mMemberOrderdishId = bundle.getInt("id", -1);
                }

                // The check sits inside the arguments test, so it runs only when arguments were
                // supplied. finish() only asks the activity to close, and onCreateView still goes
                // on to bind the views and send the request.
                if (mMemberOrderdishId <= 0) {
                    // 订单ID无效
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        ll_dishes_container = (LinearLayout) mView.findViewById(R.id.ll_dishes_container);
        tv_dishes_total_count = (TextView) mView.findViewById(R.id.tv_dishes_total_count);
        tv_dishes_total_price = (TextView) mView.findViewById(R.id.tv_dishes_total_price);
        tv_order_restaurant_name = (TextView) mView.findViewById(R.id.tv_order_restaurant_name);
        tv_order_sn = (TextView) mView.findViewById(R.id.tv_order_sn);
        tv_order_time = (TextView) mView.findViewById(R.id.tv_order_time);
        tv_order_status = (TextView) mView.findViewById(R.id.tv_order_status);

        btn_order_comment = (TextView) mView.findViewById(R.id.btn_order_comment);
        btn_order_delete = mView.findViewById(R.id.btn_order_delete);
        // Hidden by default. formatJSON shows it only through deleteButtonClickEvent, and because
        // initView runs again after a delete, the button is hidden until the reloaded order
        // decides again.
        btn_order_delete.setVisibility(View.GONE);

        btn_order_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 评论餐厅
                if(memberDishOrderInfo.getRestaurant() != null && memberDishOrderInfo.getRestaurant().getId() > 0) {
                    String bundleName = "bundle";
                    Bundle bundle = new Bundle();
                    bundle.putInt("restaurantid", memberDishOrderInfo.getRestaurant().getId());
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, CommentRestaurantFragment.class, null, bundleName, bundle);
                }
            }
        });

    }

    private void requestOrderdishDetail() {

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // The int id fills %1$s in the path, so id 42 gives .../catering/dishesorders/42.
        String url_orderdish_detail = String.format("https://api.mall.example/app/api/v1/catering/dishesorders/%1$s", mMemberOrderdishId);
        // Both the HTTP and the cache success paths feed the same formatJSON. A second delivery
        // therefore replaces what the first one rendered.
        httpGetCacheHelper.loadFromHttpFirst(url_orderdish_detail, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatJSON(responseInfo.result);
            }

            // A failed request changes nothing, so whatever was rendered before stays on screen.
            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatJSON(responseInfo);
            }
        });

    }


    private void formatJSON(String mJSON) {

        try {
            Gson gson = new Gson();
            APIResultInfo<MemberDishOrderInfo> apiInfo = new APIResultInfo<MemberDishOrderInfo>();
            // The response is an envelope whose item field holds the single order.
            apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<MemberDishOrderInfo>>(){}.getType());
            memberDishOrderInfo = apiInfo.getItem();

            // When the envelope has no item, the previous contents of the view are left as they
            // are.
            if (memberDishOrderInfo != null) {
                int iDishestotalcount = 0;
                if(memberDishOrderInfo.getDishesItems() != null) {
                    // The container is cleared so a repeated render (cache then HTTP, or the
                    // reload after a delete) does not duplicate the rows.
                    ll_dishes_container.removeAllViews();

                    for(int i=0; i<memberDishOrderInfo.getDishesItems().size(); i++ ){

                        final MemberDishesItem dishOrderInfo = memberDishOrderInfo.getDishesItems().get(i);

                        // The row is inflated without a parent and receives its layout params when
                        // addView attaches it below.
                        View view = mLayoutInflater.inflate(R.layout.fragment_member_orderdish_detail_item, null);
                        TextView tv_dish_name = (TextView) view.findViewById(R.id.tv_dish_name);
                        TextView tv_dish_count = (TextView) view.findViewById(R.id.tv_dish_count);
                        TextView tv_dish_price = (TextView) view.findViewById(R.id.tv_dish_price);
                        ImageView iv_add_dish = (ImageView) view.findViewById(R.id.iv_add_dish);
                        ImageView iv_sub_dish = (ImageView) view.findViewById(R.id.iv_sub_dish);
                        ImageView food_image = (ImageView) view.findViewById(R.id.food_iamge);

                        if(dishOrderInfo.getDishes() != null) {
                            tv_dish_name.setText(dishOrderInfo.getDishes().getName());
                        }
                        tv_dish_count.setText(String.valueOf("×" + dishOrderInfo.getCount()));
                        // The total is the sum of the row counts: rows with counts 2 and 3 give
                        // "×5". The total price, by contrast, comes directly from the server.
                        iDishestotalcount += dishOrderInfo.getCount();

                        tv_dish_price.setText(dishOrderInfo.getPrice());

                        // The row layout carries add and subtract controls, which are hidden here
                        // so the rows are display-only.
                        iv_add_dish.setVisibility(View.GONE);
                        iv_sub_dish.setVisibility(View.GONE);

                        // The image is loaded only when the dish has an icon; otherwise the image
                        // view keeps its layout default.
                        if(dishOrderInfo.getDishes() != null && dishOrderInfo.getDishes().getIcon() != null) {
                            BitmapShowHelper.showInListView(mActivity, food_image, dishOrderInfo.getDishes().getIcon());
                        }

                        ll_dishes_container.addView(view);
                    }
                }
                // Runs even when the dish list is null, in which case it shows "×0".
                tv_dishes_total_count.setText(String.valueOf("×"+iDishestotalcount));

                // Each field is set inside its own try, so an exception on one (for example a null
                // restaurant below) does not stop the others from being filled.
                try {
                    tv_dishes_total_price.setText(memberDishOrderInfo.getTotalPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tv_order_sn.setText(memberDishOrderInfo.getOrderSn());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The raw order time is formatted by DDUtils.getDateMins before display.
                    tv_order_time.setText(DDUtils.getDateMins(memberDishOrderInfo.getOrderTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tv_order_status.setText(memberDishOrderInfo.getStatusString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    tv_order_restaurant_name.setText(memberDishOrderInfo.getRestaurant().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {// 是否可以删除订单
                    // deleteButtonClickEvent both shows the delete button and attaches its
                    // listener.
                    if(memberDishOrderInfo.checkCanDelete()){
                        deleteButtonClickEvent();
                    }
                    // For status 5 the comment button is shown and the delete button hidden, which
                    // overrides the step above even when deletion was allowed.
                    if(memberDishOrderInfo.getStatus() == 5) {
                        btn_order_comment.setVisibility(View.VISIBLE);
                        btn_order_delete.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteButtonClickEvent() {
        btn_order_delete.setVisibility(View.VISIBLE);

        btn_order_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that FastClickUtil reports as a fast click is ignored, so a burst of taps
                // opens only one dialog.
                if (!FastClickUtil.isFastClick()) {
                    // 删除订单
                    SweetDialogHelper.showNormalDialog(mActivity, null, getString(R.string.fragment_member_orderdish_detail_deleteorder_hint), true, getString(R.string.cancel), getString(R.string.ok),
                            new SweetDialogHelper.SweetDialogClickCallback() {

                                @Override
                                public void onClickConfirm() {
                                    HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
                                    String url_PUT = String.format("https://api.mall.example/app/api/v1/catering/dishesorders/%1$s/status", mMemberOrderdishId);
                                    // The delete is carried out as a status change: this body sets
                                    // status 3 on the order's status URL.
                                    String json = "{\"status\":3}";
                                    httpPostOrPutHelper.httpPUT(url_PUT, json, new HttpPostOrPutCallback<String>() {

                                        @Override
                                        public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                                            // 解析返回CODE
                                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                                            if (isSuccess) {
                                                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.fragment_member_orderdish_detail_deleteorder_success));

                                                // 删除成功重新加载
                                                initView();
                                                requestOrderdishDetail();
                                            }
                                        }

                                        @Override
                                        public void onHttpFailure(HttpException error, String msg) {
                                            // Only transport failures reach this toast; error
                                            // codes inside a successful response are handled by
                                            // ErrorCodeHelper above.
                                            ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.fragment_member_orderdish_detail_deleteorder_fail));
                                        }
                                    });
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            }, false);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other host throws a
        // ClassCastException here.
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    private void setToolBar() {
        // The shared ToolBarManager is initialised against this fragment's view, and its left
        // chevron finishes the activity.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_member_orderdish_detail_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

}
