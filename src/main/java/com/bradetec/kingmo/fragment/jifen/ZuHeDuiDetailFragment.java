/*
 * Shows the detail of one gift suit whose id arrives in the fragment arguments. onCreateView sets
 * up the toolbar, reads the id, binds the views and then starts a network-only GET. The response
 * body, or a cached body, goes to formatJSON, which checks the server status, parses an
 * APIResultInfo<GiftSuit> with Gson and passes the item to fillDataToView. The host info from the
 * same response is kept in a field first, because the gift list adapter needs it. Page start and
 * end are reported to MobclickAgent as the fragment resumes and pauses.
 */
package com.bradetec.kingmo.fragment.jifen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.jifen.ZuHeLiPinAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GiftSuit;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class ZuHeDuiDetailFragment extends BaseFragment implements View.OnClickListener {

    private FragmentActivity mActivity;
    Dialog mLoadingDialog;
    private View mView;

    private ListView lv_suit_list;
    private TextView tv_suit_title;
    private TextView tv_suit_yuanxujifen;
    private TextView tv_suit_jifen;
    private Button tv_suit_addcart;
    private Button tv_suit_duihuan;
    /**
     * Stays 0 when there are no arguments or the nested bundle has no id, and is then used as is
     * in both the request URL and the add-to-cart call.
     */
    private int mSuitId;
    private APIHostInfo apiHostInfo;
    private final String mPageName = this.getClass().getName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_jifenshangcheng_zuhedui_detail, container, false);

        setToolBar();
        // Must run before requestData, because the URL embeds mSuitId; initView must also run
        // first so the views exist when the response is handled.
        getParamater();
        initView();
        requestData();

        return mView;
    }

    /**
     * 获取传过来的参数 id<br>
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                // The id is read from a Bundle nested under "bundle". If that bundle is absent,
                // getBundle returns null, getInt throws, and the catch below leaves mSuitId at 0.
                mSuitId = getArguments().getBundle("bundle").getInt("id", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View
     *
     */
    private void initView() {

        lv_suit_list = (ListView) mView.findViewById(R.id.lv_suit_list);
        tv_suit_title = (TextView) mView.findViewById(R.id.tv_suit_title);
        tv_suit_yuanxujifen = (TextView) mView.findViewById(R.id.tv_suit_yuanxujifen);
        tv_suit_jifen = (TextView) mView.findViewById(R.id.tv_suit_jifen);
        tv_suit_addcart = (Button) mView.findViewById(R.id.tv_suit_addcart);
        tv_suit_duihuan = (Button) mView.findViewById(R.id.tv_suit_duihuan);

        tv_suit_addcart.setOnClickListener(this);
        tv_suit_duihuan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_suit_addcart:
                // Passes this suit's id and 1 to the helper.
                new JiFenShangChengHelper(mActivity).addSuitToCart(mSuitId, 1);
                break;
        }
    }

    /**
     * 获取数据<br>
     */
    private void requestData() {

        // %1$s formats the int id as decimal text, so id 12 gives a path ending in "/suits/12".
        String apiUrl = String.format("https://m.mall.example/jingfeng/api/v1/cshop/gifts/suits/%1$s", mSuitId);

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(apiUrl, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                formatJSON(result);

            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {

                // A failed request passes null, which formatJSON ignores, so the views keep their
                // layout defaults.
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

                // A cached body is parsed exactly like a fresh network body.
                formatJSON(responseInfo);
            }
        });
    }

    /**
     * 解析JSON并展示列表
     *
     * @param mJSON
     *            需要解析的数据
     */
    private void formatJSON(String mJSON) {
        if (mJSON != null) {
            try {
                // The Boolean result is unboxed in the if below. A false result closes the host
                // activity instead of showing the detail.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, mJSON, true);
                if (isSuccess) {
                    Gson gson = new Gson();
                    APIResultInfo<GiftSuit> apiResult = gson.fromJson(mJSON, new TypeToken<APIResultInfo<GiftSuit>>() {
                    }.getType());
                    GiftSuit giftSuit = apiResult.getItem();
                    // Stored before fillDataToView, because the list adapter built there reads
                    // apiHostInfo.
                    apiHostInfo = apiResult.getApiHostInfo();
                    fillDataToView(giftSuit);
                } else {
                    mActivity.finish();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把返回的数据 inflate到主列表<br>
     * 或者不做其他处理<br>
     *
     * @param giftSuit
     */
    private void fillDataToView(GiftSuit giftSuit) {
        if (giftSuit != null) {
            // Each field is set in its own try block, so a failure on one field does not stop the
            // others from being shown. A null value leaves that view's text untouched.
            try {
                String name = giftSuit.getName();
                if (name != null) {
                    tv_suit_title.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String jifen = giftSuit.getTotalCredit();
                if (jifen != null) {
                    tv_suit_jifen.setText(jifen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String originalCredit = giftSuit.getOriginalCredit();
                if (originalCredit != null) {
                    // The localized label is prefixed to the raw credit value, for example label +
                    // "500".
                    tv_suit_yuanxujifen.setText(mActivity.getString(R.string.fragment_jifenshangcheng_yuanxujifen) + originalCredit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is attached only when the suit has at least one gift; otherwise the list
            // stays empty.
            if (giftSuit.getGifts() != null && giftSuit.getGifts().size() > 0) {
                lv_suit_list.setAdapter(new ZuHeLiPinAdapter(mActivity, giftSuit.getGifts(), apiHostInfo));
            }
        }
    }

    /**
     * 设置头部标题栏信息及事件<br>
     */
    private void setToolBar() {

        // ToolBarManager is a shared singleton, so it is pointed at this activity and view before
        // the title and back button are set.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_zuhedui_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });
    }

    /*************************************************************************
     * 友盟统计
     *************************************************************************/
    @Override
    public void onPause() {
        super.onPause();
        // Reported under the runtime class name held in mPageName.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
