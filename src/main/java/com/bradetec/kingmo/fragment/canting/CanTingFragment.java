/*
 * Shows a paged, pull-to-refresh list of restaurants that can be filtered by cuisine type and by
 * floor. onCreateView reads optional starting type and floor ids from the arguments, sets up the
 * toolbar and list, then starts the floor-list request, the type-list request and the first
 * restaurant page request. The floor and type responses build the popup menu labels and turn the
 * starting ids into menu indices (iType1 for floors, iType2 for types). requestData turns those
 * indices back into ids for each query. Picking a menu entry stores its index, relabels the tab
 * and reloads from page 0, while pulling up appends the next page.
 */
package com.bradetec.kingmo.fragment.canting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.animation.SwingCenterScalingAnimationAdapter;
import com.bradetec.kingmo.adapter.canting.CanTingAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShangHuLouCengAdapter2;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Building;
import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.kingmo.bean.RestaurantType;
import com.bradetec.kingmo.bean.ShopFloors;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.MyExpandableListView;
import com.bradetec.library.view.MyPopupWindow;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CanTingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the context, so the host must be a FragmentActivity; used as the
     * context for the dialog, the helpers, the adapter and the popups.
     */
    private FragmentActivity mActivity;

    /**
     * Both filter tabs share this one popup, so clicking either tab while any popup is showing
     * only dismisses it and opens nothing.
     */
    private MyPopupWindow pop;

    // 列表控件
    private ListView mListView;

    private MyExpandableListView lv_left;
    private ImageView mImageViewTypeOn, mImageViewTypeOff;
    private ImageView mImageViewBuildingOn, mImageViewBuildingOff;
    
    private View mView;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    // 餐厅列表集合
    private List<Restaurant> mListItems;

    private RelativeLayout mViewGroupType, mViewGroupBuilding;
    private LinearLayout mViewBuildingLine, ll_left;
    private TextView mTextViewType, mTextViewBuilding;
    
    private View mViewTypeLine;

    /**
     * Cuisine menu labels: index 0 is the "all" entry and index i + 1 matches mListTypes.get(i);
     * mListItems2 follows the same layout for floors.
     */
    private List<String> mListItems1;
    private List<String> mListItems2;
    private List<Building> mListBuildings;
    private List<RestaurantType> mListTypes;
    private List<ShopFloors> mListFloors;

    //门店楼层列表数据
    private ShangHuLouCengAdapter2 mFloorAdapter;

    // 当前页码
    private int iPage = 0;

    // 每页默认加载数量
    private final int iPageSize = 20;

    // 默认页码
    private final int iPageDefault = 0;

    /**
     * Selected menu indices, 0 meaning no filter: iType1 for floors, iType2 for cuisine types,
     * with index n pointing at list element n - 1.
     */
    private int iType1 = 0;
    private int iType2 = 0;
    /**
     * Ids sent in the list query; they start from the fragment arguments and are later derived
     * from the selected indices.
     */
    private int typeid;
    private int floorid;
    
    /**
     * Stays true only until the first requestData call, so that call keeps the ids from the
     * arguments.
     */
    private boolean isFirst = true;

    //服务器连接是否失败
    private Boolean mServerConnectionError = false;
    //加载提示框
    private Dialog mLoadingDialog;

    //主机信息
    private APIHostInfo apiHostInfo;

    // 自定义ListView
    private PullToRefreshListView2 mPullListView;

    //UMeng统计使用，当前Fragment名称
    private final String mPageName = this.getClass().getName();
    
    private ViewGroup viewContainer;

	private SwingCenterScalingAnimationAdapter swingCenterFlipAnimationAdapter;

	/**
	 * Null means the next non-empty result must build a new adapter and animation wrapper;
	 * resetList clears it on every reload.
	 */
	private BaseAdapter mAdapter;
	
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }
    
    @SuppressWarnings("unchecked")
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mView = inflater.inflate(R.layout.fragment_canting, container, false);
    	
    	// Arguments are read before the menu requests because formatFloors and formatJSONOfTypes
    	// match floorid and typeid against each received item. initView must run before
    	// refreshPull because requestData uses the loading dialog and the pull list view.
    	getParamater();
    	
    	setToolBar();
    	
    	initView();
    	
    	requestFloors();
    	
    	requestType();
    	
    	refreshPull();
    	
    	return mView;
    }

    /**
     * The ids sit in a nested bundle under the key "bundle"; a missing bundle or key leaves them
     * at 0, which means no filter.
     */
    private void getParamater() {
    	try {
    		if(getArguments() != null){
    			Bundle bundle = getArguments().getBundle("bundle");
        		if(null != bundle){
        			typeid 	= bundle.getInt("typeid", 0);
        			floorid = bundle.getInt("floorid", 0);
        		}    			
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void initView() {
        ll_left = (LinearLayout) mView.findViewById(R.id.ll_left);

        lv_left = (MyExpandableListView) mView.findViewById(R.id.lv_left);
        
        viewContainer = (ViewGroup)mView.findViewById(R.id.content);
        
        mViewGroupType = (RelativeLayout) mView.findViewById(R.id.rl_type);
        mViewTypeLine = mView.findViewById(R.id.ll_type);
        mTextViewType = (TextView) mView.findViewById(R.id.tv_bar_type);
        mImageViewTypeOn = (ImageView) mView.findViewById(R.id.iv_bar_type_on);
        mImageViewTypeOff = (ImageView) mView.findViewById(R.id.iv_bar_type_off);

        mViewGroupType.setOnClickListener(this);

        mViewGroupBuilding = (RelativeLayout) mView.findViewById(R.id.rl_building);
        mViewBuildingLine = (LinearLayout) mView.findViewById(R.id.ll_building);
        mTextViewBuilding = (TextView) mView.findViewById(R.id.tv_bar_building);
        mImageViewBuildingOn = (ImageView) mView.findViewById(R.id.iv_bar_building_on);
        mImageViewBuildingOff = (ImageView) mView.findViewById(R.id.iv_bar_building_off);
        mViewGroupBuilding.setOnClickListener(this);

        // 添加自定义HeaderView
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);

        View showInMiddle = mQRHhelper.createView();

        mListView = mQRHhelper.getListView();

        mPullListView = mQRHhelper.getPullListView();

        //下拉刷新,上拉更多监听
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }


            @Override
            public void onPullUpToRefresh() {
                refreshPush();
            }
        });
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
        viewContainer.addView(showInMiddle);
    }

    /**
     * Pull-down path: clears the list, the adapter and the page number, then loads page 0 with the
     * current filters.
     */
    private void refreshPull() {
        //重新加载餐厅列表
        resetList();
        requestData();
    }

    private void refreshPush() {
        // Pull-up path: the page is raised before the request, and the failure callback lowers it
        // again so a retry asks for the same page.
        iPage++;
        requestData();
    }

    
    private void requestData() {
    	
    	try {
    		// Menu index to id, for example iType2 = 3 gives mListTypes.get(2).getId(). If the
    		// list is null while an index is above 0, the exception is caught and the previous
    		// typeid stays.
    		if (iType2 > 0) {                
    			//按当前选中的菜系查询
                typeid = mListTypes.get(iType2 - 1).getId();
    		} else {
    			// On the first request the type and floor lists may not have arrived yet, so the
    			// ids passed in the arguments are kept; after that an index of 0 resets the filter
    			// to 0, except an id whose list is still missing.
    			if(isFirst || mListTypes == null){
    				//第一次进入
    			}else{
    				//重置分类查询
    				typeid = 0;
    			}
            }
    	} catch (Exception e) {
			e.printStackTrace();
		}

    	try {
    		// Same index-to-id step for floors, using iType1 and mListFloors.
    		if (iType1 > 0) {
    			floorid = mListFloors.get(iType1 - 1).getId();
    		} else {
    			if(isFirst || mListFloors == null){
    				//第一次进入
    			}else{
    				//重置楼层查询
    				floorid = 0;
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	isFirst = false;

        // Only the type and floor ids are filled in; the other query parameters are left empty.
        String mRequstUrl = String.format("https://m.mall.example/mall/api/v1/catering/restaurants?type=%1$s&city=&area=&floorid=%2$s&buildingId=%3$s", typeid, floorid, "");
        // The base string already contains '?', so paging is added with '&', for example page 2
        // gives "&page=2&pagesize=20".
        if (mRequstUrl.contains("?")) {
            mRequstUrl += "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            mRequstUrl += "?page=" + iPage + "&pagesize=" + iPageSize;
        }

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // The dialog is shown for every page request, and each of the three callbacks dismisses it
        // if it is still showing.
        mLoadingDialog.show();
        httpGetCacheHelper.loadFromHttpOnly(mRequstUrl, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                mServerConnectionError = false;
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                formatJSON(responseInfo.result);
            }


            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // The error flag is set before formatJSON(null) so the empty-state view can show a
                // connection error instead of plain "no data".
                mServerConnectionError = true;
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                formatJSON(null);
                // The check keeps the page from dropping below the default when page 0 fails.
                if (iPage > iPageDefault) {
                    iPage--;
                }
            }


            @Override
            public void onCacheSuccess(String responseInfo) {
                mServerConnectionError = false;
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                formatJSON(responseInfo);
            }
        });
    }

    /**
     * Parses one page of restaurants, appends it to mListItems, updates the "has more" state and
     * then either builds the adapters or refreshes them. It shows the no-data view when nothing
     * has been collected.
     */
    @SuppressWarnings("unchecked")
    private void formatJSON(String mJSON) {

        // 字符串转换对象用到
        APIResultInfo<List<Restaurant>> apiInfo = null;

        // Page 0 starts a new list, so a reload or filter change drops earlier results. A null
        // response on page 0 still leaves an empty list, which leads to the no-data view.
        if (mListItems == null || iPage == iPageDefault) {
            mListItems = new ArrayList<>();
        }

        if (mJSON != null) {

            apiInfo = new APIResultInfo<>();
            List<Restaurant> list;
            try {
                Gson gson = new Gson();
                // A parse error is caught and treated as an empty page, so paging stops as if the
                // server had no more data.
                apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Restaurant>>>() {
                }.getType());
                list = apiInfo.getItems();
                apiHostInfo = apiInfo.getApiHostInfo();
            } catch (Exception e) {
                list = new ArrayList<>();
            }

            // Any non-empty page allows another pull-up. An empty page turns it off and passes the
            // error flag so the footer can tell failure from the end of data.
            if (list != null && list.size() > 0) {
                mListItems.addAll(list);
                mPullListView.setHasMoreData(true);
            } else {
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }
        }

        if (mListItems != null && mListItems.size() > 0) {
            // After resetList the adapter is null, so each reload or filter change builds a new
            // adapter pair. Later pages only notify the wrapper after items are appended to
            // mListItems.
            if (null == mAdapter) {
                //第一次加载
            	mAdapter = new CanTingAdapter(mActivity, mListItems, false, apiHostInfo);
            	swingCenterFlipAnimationAdapter = new SwingCenterScalingAnimationAdapter(
            			mAdapter, true);
            	swingCenterFlipAnimationAdapter.setListView(mListView);
            	mListView.setAdapter(swingCenterFlipAnimationAdapter);
            } else {
                //重新加载
            	swingCenterFlipAnimationAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }

    }

    /**
     * 重置列表
     */
    private void resetList() {
        mListItems = null;
        mAdapter = null;
        iPage = iPageDefault;
    }


    @Override
    public void onClick(View v) {
        // Clicks for which isFastClick returns true are ignored.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.rl_type:
                	
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    } else if (mListItems1 != null && mListItems1.size() > 0) {
                        // The cuisine menu opens only after the type list has loaded; iType2 is
                        // passed so the current entry is highlighted.
                        showPopupWindow(mListItems1, iType2, mViewTypeLine, new MyPopupWindowCallbackTab1());
                    }
                    break;
                case R.id.rl_building:
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    } else if (mListItems2 != null && mListItems2.size() > 0) {
                        showPopupWindow(mListItems2, iType1, mViewBuildingLine, new MyPopupWindowCallbackTabBuilding());
                    }
                    break;
                default:
                    break;
            }
        }

    }



    /**
     * The popup takes the width of the tab's line view and drops below it with a 2-pixel
     * horizontal offset, and pop is replaced each time.
     */
    private void showPopupWindow(List<String> mListItems, int selectTab, View parentView, MyPopupWindowCallback callback) {
        pop = new MyPopupWindow(mActivity, mListItems, callback, parentView.getWidth(), selectTab, mActivity.getResources().getColor(R.color.textColorContent), mActivity.getResources().getColor(R.color.textColorLowgrey));
        pop.showAsDropDown(parentView, 2, 0);
    }

    //请求楼层列表
    private void requestFloors() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        String mRequstUrl = "https://m.mall.example/mall/api/v1/catering/restaurants/floors";
        // Failure is ignored, so the floor menu stays unavailable and its tab click does nothing.
        httpGetCacheHelper.loadFromHttpFirst(mRequstUrl, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(final ResponseInfo<String> responseInfo) {
                formatFloors(responseInfo.result);
            }
            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatFloors(responseInfo);
            }

        });
    }

    /**
     * Builds the floor labels with the "all" entry at index 0. If a floor's id equals floorid, its
     * index becomes iType1 and the tab is relabeled. For example, floorid 7 with floors [id 3, id
     * 7] gives labels ["全部楼层", name3, name7] and iType1 = 2.
     */
    private void formatFloors(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<List<ShopFloors>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<ShopFloors>>>() {
            }.getType());
            mListFloors = apiInfo.getItems();
            // When the response has no items, mListItems2 stays unset, so the tab cannot open a
            // menu.
            if (mListFloors != null) {
                mListItems2 = new ArrayList<>();
                mListItems2.add("全部楼层");
                for (int i = 0; i < mListFloors.size(); i++) {
                    ShopFloors typeInfo = mListFloors.get(i);
                    if (typeInfo.getId() == floorid) {
                    	//当前选中楼层
                    	iType1 = i + 1;
                    }
                    String name = typeInfo.getName();
                    mListItems2.add(name);
                    // The check uses the first position of the name in the label list and skips
                    // ids of 0 or below, so only a positive matching id relabels the tab.
                    if (typeInfo.getId() > 0 && mListItems2.indexOf(name) == iType1 && iType1 > 0) {
                    	//显示楼层
                    	iType1 = mListItems2.indexOf(name);
                        changeTabTextShow();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestType() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        String mRequstUrl = "https://m.mall.example/mall/api/v1/catering/restaurants/types";
        httpGetCacheHelper.loadFromHttpFirst(mRequstUrl, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(final ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                formatJSONOfTypes(result);
            }

            @Override

            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatJSONOfTypes(responseInfo);
            }
        });
    }


    /**
     * Same steps as formatFloors for cuisine types: "all" at index 0, the type whose id equals
     * typeid sets iType2 and relabels the tab.
     */
    private void formatJSONOfTypes(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<List<RestaurantType>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<RestaurantType>>>() {
            }.getType());
            mListTypes = apiInfo.getItems();
            if (mListTypes != null) {
                mListItems1 = new ArrayList<>();
                mListItems1.add("全部菜系");
                for (int i = 0; i < mListTypes.size(); i++) {
                    RestaurantType typeInfo = mListTypes.get(i);
                    if (typeInfo.getId() == typeid) {
                        iType2 = i + 1;
                    }
                    String name = typeInfo.getName();
                    mListItems1.add(name);
                    if (typeInfo.getId() > 0 && mListItems1.indexOf(name) == iType2 && iType2 > 0) {
                        iType2 = mListItems1.indexOf(name);
                        changeTabTextShow();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each label is set only once its menu list exists, so it works while only one of the two
     * lists has arrived. An index of 0 restores the default tab text from resources.
     */
    private void changeTabTextShow() {
        //切换列表点击时的名字变更
        if (mListItems1 != null) {
            if (iType2 > 0) {
                String text = mListItems1.get(iType2);
                mTextViewType.setText(text);
            } else {
                mTextViewType.setText(getString(R.string.shop_tab_type));
            }
        }
        if (mListItems2 != null) {
            if (iType1 > 0) {
                String text = mListItems2.get(iType1);
                mTextViewBuilding.setText(text);
            } else {
                mTextViewBuilding.setText(getString(R.string.shop_tab_building));
            }
        }
    }
    
    /**
     * 设置顶部工具导航条
     */
    private void setToolBar() {
    	// The shared toolbar manager is bound to this fragment's view before the title and buttons
    	// are set.
    	ToolBarManager.getInstance().init(mActivity, mView);
    	ToolBarManager.getInstance().setTitle(getString(R.string.fragment_restaurant_title));
    	ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left,null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button finishes the whole hosting activity, not only this fragment.
				mActivity.finish();
			}
		});
    	ToolBarManager.getInstance().setRight(R.mipmap.ic_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStartHelper.goActivitySearch(mActivity, 6, null);
			}
		});
    	
    }

    //楼层筛选菜单回调
    private class MyPopupWindowCallbackTabBuilding implements MyPopupWindowCallback {

        @Override
        public void onDismiss() {
            // While the menu is closed the "on" arrow is shown; onShow swaps the two icons.
            mImageViewBuildingOn.setVisibility(View.VISIBLE);
            mImageViewBuildingOff.setVisibility(View.GONE);
        }

        @Override
        public void onShow() {
            mImageViewBuildingOn.setVisibility(View.GONE);
            mImageViewBuildingOff.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(int position) {
            // position is the menu index, 0 for all floors. refreshPull restarts at page 0, and
            // requestData maps the index to a floor id.
            iType1 = position;
            changeTabTextShow();
            refreshPull();
        }
    }

    //菜系筛选菜单回调
    private class MyPopupWindowCallbackTab1 implements MyPopupWindowCallback {

        @Override
        public void onDismiss() {
            mImageViewTypeOn.setVisibility(View.VISIBLE);
            mImageViewTypeOff.setVisibility(View.GONE);
        }

        @Override
        public void onShow() {
            mImageViewTypeOn.setVisibility(View.GONE);
            mImageViewTypeOff.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(int position) {
            // Same as the floor callback but stores the cuisine index that requestData turns into
            // typeid.
            iType2 = position;
            changeTabTextShow();
            refreshPull();
        }
    }

    @Override

    public void onPause() {
        super.onPause();
        // Pairs with the page start in onResume, both using the class name as the page name for
        // analytics.
        MobclickAgent.onPageEnd(mPageName);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

}
