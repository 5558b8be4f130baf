/*
 * Lets the user pick a shop. Every change to the keyword box requests matching shops, and the list
 * shows the results below a fixed first entry with id EMPTY_SHOP_ID. A request counter lets only
 * the newest request's reply fill the list, so replies that arrive out of order cannot show
 * results for an older keyword. The screen starts with an empty-keyword search, and the toolbar's
 * cancel text closes it.
 */
package com.bradetec.weibo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradetec.weibo.R;
import com.bradetec.weibo.adapter.SearchShopAdapter;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.helper.api.ApiGetHelper;
import com.bradetec.weibo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.manager.ToolBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌店列表Activity
 */
public class ShopListActivity extends BaseActivity {

    private Activity mActivity;
    private EditText et_keyword;
    private ImageView iv_cancel;
    private ListView lv_shops;

    private ApiGetHelper mApiGetHelper;
    private List<ShopInfo> mShopInfoList;
    /**
     * Number of the latest search sent; each reply compares its own number with this one before
     * touching the list.
     */
    private int mRequestSeq;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = s.toString();
            // The clear button shows only while the box holds text. The search runs on every edit,
            // including one that empties the box.
            if (keyword.length() > 0) {
                //显示EditText右侧的取消按钮
                iv_cancel.setVisibility(View.VISIBLE);
            } else {
                //隐藏EditText右侧的取消按钮
                iv_cancel.setVisibility(View.GONE);
            }

            getShopInfos(keyword);
        }
    };

    /**
     * Id given to the placeholder entry that is always placed first in the list.
     */
    public final static int EMPTY_SHOP_ID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        // initData must run first because the initial search below uses mApiGetHelper, and
        // initShopInfos fills the list that initData creates.
        initData();
        initView();

        getShopInfos("");

        setToolBar();
    }

    /**
     * 初始化布局显示的Bean数据
     */
    private void initData() {
        mActivity = this;
        mApiGetHelper = new ApiGetHelper(mActivity);
        mShopInfoList = new ArrayList<ShopInfo>();
    }

    /**
     * 查找控件并设置
     */
    private void initView() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.addTextChangedListener(textWatcher);

        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and runs the search
                // again with an empty keyword.
                et_keyword.setText("");
            }
        });

        lv_shops = (ListView) findViewById(R.id.lv_shops);
    }

    /**
     * 获取品牌店列表数据
     */
    private void getShopInfos(String keyword) {
        // Typing a then ab sends requests 1 and 2. If reply 1 arrives after reply 2, 1 no longer
        // equals mRequestSeq, so that reply is dropped.
        final int seq = ++mRequestSeq;
        mApiGetHelper.getShopInfos(keyword, new ApiGetResultCallback() {
            @Override
            public void onResult(APIResultInfo apiResult, boolean mSeverConnectionError) {

                // A connection error also leaves the current list as it was.
                if (seq == mRequestSeq && !mSeverConnectionError)
                    initShopInfos(apiResult);
            }
        });

    }

    private void initShopInfos(APIResultInfo<List<ShopInfo>> apiResult) {
        // The list is rebuilt from scratch: the placeholder first, then the returned shops, with a
        // new adapter set each time.
        mShopInfoList.clear();

        ShopInfo topInfo = new ShopInfo();
        topInfo.setId(EMPTY_SHOP_ID);
        topInfo.setName(getString(R.string.string_not_show_location));
        mShopInfoList.add(topInfo);

        List<ShopInfo> list = apiResult.getItems();
        if (list != null) {
            mShopInfoList.addAll(list);
        }

        lv_shops.setAdapter(new SearchShopAdapter(mActivity, mShopInfoList));
    }


    /**
     * 设置ToolBar
     */
    private void setToolBar() {

        ToolBarManager.getInstance().init(mActivity);
        ToolBarManager.getInstance().setTitle(getString(R.string.string_title_select_shop));
        ToolBarManager.getInstance().setLeftText(getString(R.string.string_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
