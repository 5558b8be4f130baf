/*
 * Loads one restaurant's dishes from the API, groups them by dish type, and shows them as a row of
 * type tabs above a dish list. Order state is kept in the static DishOrderHelper. The fragment
 * sets that helper's restaurant id, the list adapter updates the price and count views, the order
 * button reads the total count, and the helper is cleared when the fragment is destroyed. The host
 * activity is finished when the restaurant id is missing, when no dish groups result, or when an
 * order-success broadcast arrives.
 */
package com.bradetec.kingmo.fragment.canting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.canting.DishesInfoListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.DishInfo;
import com.bradetec.kingmo.bean.DishesGroup;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.DishOrderHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//选择菜品
public class OrderDishesFragment extends Fragment {
    /**
     * Intent action that OrderSuccessReceiver is registered for; any broadcast carrying it
     * finishes the host activity while this fragment is alive.
     */
    public static String BROADCAST_ACTION_NAME_ORDERSUCCESS="android.intent.action.OrderDishesFragment.OrderSuccessReceiver";
    private View mView;
    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private LinearLayout ll_dishes_type_container;
    private ListView lv_dishes;
    private TextView tv_total_price;
    private TextView tv_total_count;
    private ImageView menu_img;
    private LinearLayout no_dish_ll;
    private LinearLayout have_dish_ll;
    private TextView btn_order_collect;

    /**
     * Read from the arguments in getParamater; any value of zero or below makes the activity
     * finish.
     */
    private int mRestautantId;
    private ApiGetHelper mApiGetHelper;

    /**
     * Created once in initData and appended to by initDataList; onResume reuses it to rebuild the
     * list adapter.
     */
    private List<DishesGroup> mDishesGroupList;
    private Dialog mLoadingDialog;
    private APIHostInfo apiHostInfo;
    private OrderSuccessReceiver receiver;
    /**
     * The order matters. initView must bind the views before initData starts the request, because
     * its callback fills lv_dishes and the tab container. mActivity is already set by onAttach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_order_dishes,container,false);
        mLayoutInflater=inflater;
        getParamater();
        initView();
        initData();
        setToolBar();
        registerReceiver();
        return mView;
    }

    /**
     * The group list must exist before getDishesList runs, because the result callback appends to
     * it.
     */
    private void initData(){
        mApiGetHelper=new ApiGetHelper(mActivity);
        mDishesGroupList=new ArrayList<DishesGroup>();
        getDishesList();
    }

    /**
     * Hides the loading dialog when the fragment stops. A failure from dismiss is only logged.
     */
    @Override
    public void onStop() {
        try{
            mLoadingDialog.dismiss();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onStop();
    }
    //显示加载动画
    private void showLoading(){
        try{
            mLoadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //隐藏加载动画
    private void hideLoading(){
        try{
            mLoadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog stays up until the callback fires. If getDishes itself throws, the dialog
     * is hidden here instead.
     */
    private void getDishesList(){
        try{
            showLoading();
            mApiGetHelper.getDishes(mRestautantId, new ApiGetResultCallback() {
                @Override
                public void onResult(Object object) {
                    hideLoading();
                    initDataList(object);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * A null result skips grouping and falls through to the empty-list handling, which shows a
     * toast and finishes the activity.
     */
    private void initDataList(Object object){

        if(object!=null){
            // Unchecked cast: the callback's Object is assumed to be the result for a list of
            // dishes.
            APIResultInfo<List<DishInfo>> result=(APIResultInfo<List<DishInfo>>) object;
            List<DishInfo> dishesList=result.getItems();
            apiHostInfo=result.getApiHostInfo();

            if(dishesList!=null&&dishesList.size()>0){
                //排序
                Comparator<DishInfo> c=new Comparator<DishInfo>() {
                    @Override
                    public int compare(DishInfo e1, DishInfo e2) {
                        int types=0;
                        // If either dish has no type, or its id is null, the exception is caught
                        // and the pair compares equal (0).
                        try {
                            Integer lhs_id=e1.getType().getId();
                            Integer rhs_id=e2.getType().getId();
                            types=lhs_id.compareTo(rhs_id);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        return types;
                    }
                };
                // The dishes are ordered by type id before they are grouped.
                Collections.sort(dishesList,c);
                //按菜单类别分类
                Map<Integer, List<DishInfo>> mapDishes=new HashMap<Integer, List<DishInfo>>();
                // Dishes with no type or no type id go into the bucket with key 0. Each dish is
                // appended to the list for its type id, so dishes keep their sorted order within a
                // group.
                for(DishInfo tempInfo:dishesList){
                    Integer typeId=null;
                    try{
                        typeId=tempInfo.getType().getId();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    if(typeId==null){
                        typeId=0;
                    }
                    List<DishInfo> tempList=mapDishes.get(typeId);
                    if(tempList==null){
                        List<DishInfo> addList=new ArrayList<DishInfo>();
                        addList.add(tempInfo);
                        mapDishes.put(typeId, addList);
                    }else{
                        tempList.add(tempInfo);
                    }
                }
                //将分类的菜品放进数组
                Iterator<Map.Entry<Integer,List<DishInfo>>> iter = mapDishes.entrySet().iterator();
                // Groups are added in the HashMap's iteration order, which does not have to follow
                // type id order.
                while (iter.hasNext()) {
                    Map.Entry<Integer,List<DishInfo>> entry = iter.next();
                    Integer key = entry.getKey();
                    List<DishInfo> tempList = mapDishes.get(key);
                    if(tempList!=null&&tempList.size()>0){
                        DishesGroup tempGroup=new DishesGroup();
                        String typeName=null;
                        // The group's name comes from its first dish's type. It stays null if that
                        // dish has no type, and the loop below then gives that group no tab.
                        try{
                            typeName=tempList.get(0).getType().getName();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        tempGroup.setTypeName(typeName);
                        tempGroup.setDishInfoList(tempList);
                        mDishesGroupList.add(tempGroup);
                    }
                }
            }
        }
        // finish() does not return from this method, so the adapter, tabs and order button below
        // are still set up on the empty list.
        if(mDishesGroupList==null||mDishesGroupList.size()<=0){
            ToastHelper.showToastShort(mActivity, getString(R.string.fragment_order_dishes_not_hasdish));
            mActivity.finish();
        }
        // The adapter gets the summary views (total price, total count, empty and non-empty
        // panels, menu image, order button) so it can update them itself.
        lv_dishes.setAdapter(new DishesInfoListAdapter(mActivity, mLayoutInflater, mDishesGroupList, tv_total_price, tv_total_count, no_dish_ll, have_dish_ll, menu_img, btn_order_collect,apiHostInfo));
        // Only groups with a non-null name get a tab. finalI is the group index, used as the list
        // position; tabIndex is the tab's own index in the container.
        for(int i=0;i<mDishesGroupList.size();i++){
            final int finalI = i;
            DishesGroup tempGroup=mDishesGroupList.get(i);
            View dish_type_item=mLayoutInflater.inflate(R.layout.layout_dishes_type_item,null );
            TextView tv_dish_type_name=(TextView)dish_type_item.findViewById(R.id.tv_dish_type_name);
            String tempName=tempGroup.getTypeName();
            if(tempName!=null){
                tv_dish_type_name.setText(tempName);
                final int tabIndex = ll_dishes_type_container.getChildCount();
                tv_dish_type_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps that FastClickUtil reports as too fast are ignored, so no
                        // highlight change or scroll happens for them.
                        if(!FastClickUtil.isFastClick()){
                            setDishTypeButtonColor(tabIndex);
                            lv_dishes.setSelection(finalI);
                        }
                    }
                });
                ll_dishes_type_container.addView(dish_type_item);
            }
        }
        // At first the first tab is highlighted in light grey (246,246,246). The container is
        // hidden when no group has a name.
        if(ll_dishes_type_container.getChildCount()>0){
            ll_dishes_type_container.getChildAt(0).setBackgroundColor(Color.argb(255, 246, 246, 246));
            ll_dishes_type_container.setVisibility(View.VISIBLE);
        }else{
            ll_dishes_type_container.setVisibility(View.GONE);
        }

        btn_order_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order summary screen only when DishOrderHelper counts at least one
                // ordered item. Otherwise a toast says nothing has been ordered.
                if(DishOrderHelper.getTotalCount()>0){
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity,OrderDishesCollectFragment.class,null);
                }else{
                    ToastHelper.showToastShort(mActivity,R.string.fragment_order_dishes_not_ordered);
                }
            }
        });
    }
    //设置所有菜单类别的背景色
    private void setDishTypeButtonColor(int position){
        // Highlights only the child at position in grey (246) and sets every other child to white.
        // A position outside the range leaves all tabs white.
        for(int i=0;i<ll_dishes_type_container.getChildCount();i++){
            if(i==position){
                ll_dishes_type_container.getChildAt(i).setBackgroundColor(Color.argb(255, 246, 246, 246));
            }else{
                ll_dishes_type_container.getChildAt(i).setBackgroundColor(Color.argb(255, 255, 255, 255));
            }
        }
    }

    /**
     * The restaurant id is read from a nested Bundle under the key "bundle", with -1 as the
     * default when that key is absent. Any exception is logged and ignored.
     */
    private void getParamater(){
        try{
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if(bundle!=null){
                    mRestautantId=bundle.getInt("restautantId",-1);
                }
                // finish() does not stop this method, so DishOrderHelper still receives the
                // invalid id on the next line.
                if(mRestautantId<=0){
                    mActivity.finish();
                }
                DishOrderHelper.setRestaurantId(mRestautantId);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void initView(){
        ll_dishes_type_container=(LinearLayout)mView.findViewById(R.id.ll_dishes_type_container);
        lv_dishes=(ListView)mView.findViewById(R.id.lv_dishes);
        tv_total_price=(TextView) mView.findViewById(R.id.tv_total_price);
        tv_total_count=(TextView) mView.findViewById(R.id.tv_total_count);

        no_dish_ll=(LinearLayout)mView.findViewById(R.id.no_dish_ll);
        have_dish_ll=(LinearLayout)mView.findViewById(R.id.have_dish_ll);
        menu_img=(ImageView) mView.findViewById(R.id.menu_img);
        btn_order_collect=(TextView) mView.findViewById(R.id.btn_order_collect);
    }

    /**
     * The toolbar's left chevron finishes the host activity.
     */
    private void setToolBar(){
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_order_dishes_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * mActivity and the loading dialog are created here because onCreateView and its helpers rely
     * on both being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity=(FragmentActivity)context;
        mLoadingDialog= LoadingDialog.createLoadingDialog(mActivity);
    }

    /**
     * Clears the shared order state in DishOrderHelper so it does not carry over to the next use,
     * then unregisters the broadcast receiver.
     */
    @Override
    public void onDestroy() {
        DishOrderHelper.clear();
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Sets DishOrderHelper's restaurant id again and builds a fresh adapter, so the rows and
     * totals are redrawn from current data each time the fragment resumes. On the first resume the
     * group list may still be empty if the request has not returned yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        DishOrderHelper.setRestaurantId(mRestautantId);
        lv_dishes.setAdapter(new DishesInfoListAdapter(mActivity, mLayoutInflater, mDishesGroupList, tv_total_price, tv_total_count, no_dish_ll, have_dish_ll, menu_img, btn_order_collect, apiHostInfo));
    }

    /**
     * The receiver is registered on the host activity. It is held in a field so that onDestroy can
     * unregister the same instance; a failure to register is only logged.
     */
    private void registerReceiver(){
        try{
            receiver = new OrderSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADCAST_ACTION_NAME_ORDERSUCCESS);
            mActivity.registerReceiver(receiver, filter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void unregisterReceiver(){
        try{
            mActivity.unregisterReceiver(receiver);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Inner class that reaches the fragment's mActivity. On any matching broadcast it finishes the
     * host activity and ignores the intent's contents.
     */
    public class OrderSuccessReceiver extends BroadcastReceiver {
        private static final String TAG = "OrderSuccessReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
