/*
 * Fetches the mall list (over HTTP or from cache), groups the malls by city and shows one row per
 * city, each holding a nested list of its branches, so the user can pick one; picking stores the
 * mall and finishes the host activity. onCreateView builds the toolbar, views and overlay, then
 * starts the request, and both success paths feed formatJSON. formatJSON fills mBranchList, adds
 * "current" and "nearest" entries under "#", sorts by acronym and then city name, and hands over
 * to addDataToViewList. That method pre-inflates every row into mDataList for BranchAdapter and
 * records where each letter starts. The letter side bar uses those positions to jump through the
 * list and to flash a window-level overlay.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.City;
import com.bradetec.kingmo.bean.CityBranches;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.MallInfoSimple;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.baidulocation.LatLng;
import com.bradetec.kingmo.helper.baidulocation.LocationHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MyLetterListView;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BranchListFragment extends Fragment{

    private View mView;
    private LayoutInflater mLayoutInflater;
    private FragmentActivity mActivity;
    private ListView mBranchTotalListView;
    private MyLetterListView mLetterListView;
    private Dialog mLoadingDialog;

    //加入需要显示的城市Id列表
    private List<Integer> mCityIdList;
    //城市分店列表使用的数据
    private List<CityBranches> mBranchList;

    private TextView overlay;
    private OverlayThread overlayThread;
    private Handler handler;
    /**
     * Maps each acronym to the index of its first CityBranches in the sorted mBranchList, which is
     * also its row position in BranchAdapter.
     */
    private Map<String,Integer> mAcronymMap;
    /**
     * One pre-inflated row view per CityBranches, in mBranchList order; BranchAdapter serves these
     * views directly.
     */
    private List<View> mDataList;
    /**
     * Letters for the side bar, seeded with "#" so the current and nearest entries are always
     * reachable first.
     */
    private List<String> mLetters;

    private HttpGetCacheHelper httpGetCacheHelper;
    /**
     * Last parsed mall list, kept so that addNearMall and the branch click handlers can map a
     * branch id back to its full MallInfo.
     */
    private List<MallInfo> mallInfoList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        mActivity = (FragmentActivity) context;
        // The dialog is created on attach because initBranchStores shows it while onCreateView is
        // still running.
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_branch_list, container, false);
        mLayoutInflater = inflater;
        setToolBar();
        // initView must run before initData, because the request started there fills
        // mBranchTotalListView and mLetterListView in its callbacks, and the letter listener needs
        // the overlay.
        initView();
        initData();
        return mView;
    }

    private void initData(){
        httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        handler = new Handler();
        overlayThread = new OverlayThread();
        mCityIdList = new ArrayList<Integer>();
        mBranchList = new ArrayList<CityBranches>();

        mDataList = new ArrayList<View>();
        mLetters = new ArrayList<String>();
        mLetters.add("#");
        mAcronymMap = new HashMap<String, Integer>();

        initBranchStores();
    }

    private void initView() {
        mBranchTotalListView = (ListView) mView.findViewById(R.id.branchTotalListView);
        mLetterListView = (MyLetterListView) mView.findViewById(R.id.cityLetterListView);
        mLetterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
        initOverlay();
    }

    private void initOverlay() {
        // Inflated with no parent, so the WindowManager params below, not the layout's own params,
        // decide its size.
        overlay = (TextView) mLayoutInflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so the floating letter never steals focus or touches
        // from the list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);
        // The overlay lives in the activity's window rather than in mView, so it is not torn down
        // with the fragment's views.
        windowManager.addView(overlay, lp);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The overlay was added straight to the WindowManager, so it must be removed by hand here,
        // or it stays attached to the window after the view is gone.
        if (overlay != null) {
            WindowManager windowManager = (WindowManager) mActivity
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlay);
        }
        super.onDestroyView();
    }

    /**
     * Gives a nested ListView a fixed height equal to all of its rows, so every branch shows
     * without inner scrolling. Each row is measured with measure(0, 0), an unspecified spec, and
     * dividers fall between rows. For example, 3 rows of 48 px with a 1 px divider give 3*48 + 1*2
     * = 146 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight()
                    * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    private void initBranchStores() {
        // The dialog is cancelled on each of the three callbacks below; on failure the list stays
        // empty and no message is shown.
        mLoadingDialog.show();
        httpGetCacheHelper.loadFromHttpFirst("https://mall-app.example/api/v1/mall/list", new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String mJSON = responseInfo.result.toString();
                formatJSON(mJSON);
            }

            @Override
            public void onHttpFailure(HttpException error, String s) {
                mLoadingDialog.cancel();
            }

            @Override
            public void onCacheSuccess(String s) {
                mLoadingDialog.cancel();
                formatJSON(s);
            }
        });
    }

    private void formatJSON(String mJSON){
        try {
            Gson gson = new Gson();
            // Parsing happens only when the helper reports the response as a success; the Boolean
            // is unboxed in the check.
            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, mJSON);
            if(isSuccess){
                APIResultInfo<List<MallInfo>> apiResult = gson.fromJson(mJSON,new TypeToken<APIResultInfo<List<MallInfo>>>() {}.getType());
                mallInfoList = apiResult.getItems();
                // An empty or missing item list leaves the screen unchanged; otherwise the full
                // list is also handed to MallHelper.
                if(mallInfoList!=null && mallInfoList.size()>0){
                    MallHelper.setMallList(mActivity, mallInfoList);
                    List<Integer> cityIdList = new ArrayList<Integer>();
                    for(MallInfo mallInfo : mallInfoList){
                        City city = mallInfo.getCity();
                        if(city!=null){
                            cityIdList.add(city.getId());
                        }
                    }

                    // Removes duplicate city ids while keeping first-seen order. Malls in cities
                    // 3, 5, 3 give cityIdList [3, 5, 3] and add 3 and 5 to mCityIdList.
                    for(Integer cityId : cityIdList){
                        if(!mCityIdList.contains(cityId)){
                            mCityIdList.add(cityId);
                        }
                    }

                    // Every id here came from some mall's city, so each CityBranches gets at least
                    // one branch.
                    for(Integer cityId : mCityIdList){
                        CityBranches cityBranches = new CityBranches();
                        cityBranches.setCityId(cityId);

                        List<MallInfoSimple> branchList = new ArrayList<MallInfoSimple>();
                        for(MallInfo mallInfo : mallInfoList){
                            City city = mallInfo.getCity();
                            // Integer ids are compared with equals, by value, not by reference.
                            if(city!=null && city.getId().equals(cityId)){
                                // The city name and acronym are taken from the first mall found in
                                // that city.
                                if(cityBranches.getCityName() == null){
                                    cityBranches.setCityName(city.getName());
                                    cityBranches.setAcronym(city.getAcronym());
                                }
                                MallInfoSimple mallInfoSimple = new MallInfoSimple();
                                mallInfoSimple.setBranchId(mallInfo.getId());
                                mallInfoSimple.setBranchName(mallInfo.getName());

                                branchList.add(mallInfoSimple);
                            }
                        }

                        cityBranches.setBranches(branchList);

                        mBranchList.add(cityBranches);
                    }

                    addNowMall();
                    addNearMall();

                    // Sorts by acronym, then by city name within the same acronym. "#" (0x23)
                    // compares below ASCII digits and letters, so the current and nearest entries
                    // come first and are ordered by their localized titles. The header and jump
                    // logic in addDataToViewList needs this sort, since it assumes each acronym
                    // forms one contiguous run.
                    Comparator c = new Comparator(){
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            String acronym1 = ((CityBranches)lhs).getAcronym();
                            String acronym2 = ((CityBranches)rhs).getAcronym();
                            if(acronym1.equals(acronym2)){
                                return ((CityBranches)lhs).getCityName().compareTo(((CityBranches)rhs).getCityName());
                            }else {
                                return acronym1.compareTo(acronym2);
                            }
                        }
                    };
                    Collections.sort(mBranchList, c);

                    addDataToViewList();
                    BranchAdapter branchAdapter = new BranchAdapter();
                    mBranchTotalListView.setAdapter(branchAdapter);

                }

            }

        }catch(JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void addNowMall(){
        try {
            // Wraps the stored mall as a one-branch group under "#". If its city is null, getId
            // throws, the exception is caught here, and the entry is skipped.
            MallInfo mallInfo = MallHelper.getMall(mActivity);
            if(mallInfo!=null){
                CityBranches cityBranches = new CityBranches();
                cityBranches.setCityId(mallInfo.getCity().getId());
                cityBranches.setAcronym("#");
                cityBranches.setCityName(getString(R.string.fragment_select_branch_nowselect_title));

                List<MallInfoSimple> branchList = new ArrayList<MallInfoSimple>();
                MallInfoSimple mallInfoSimple = new MallInfoSimple();
                mallInfoSimple.setBranchId(mallInfo.getId());
                mallInfoSimple.setBranchName(mallInfo.getName());
                branchList.add(mallInfoSimple);

                cityBranches.setBranches(branchList);

                mBranchList.add(cityBranches);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addNearMall(){
        try {
            LatLng latLng = LocationHelper.getInstance(mActivity).getLatLng();
            if(latLng!=null){
                double lat = latLng.getLatitude();
                double lng = latLng.getLongitude();
                // Skipped when the device brand is "generic", which the code treats as an
                // emulator.
                if(!"generic".equalsIgnoreCase(Build.BRAND)){//模拟器上跳过
                    // A latitude or longitude of exactly 0 counts as having no location fix.
                    if(mallInfoList!=null && lat!=0 && lng!=0){
                        // Finds the nearest mall with a linear scan. Starting from
                        // Double.MAX_VALUE, any mall whose distance can be computed will replace
                        // null.
                        double nearDistance = Double.MAX_VALUE;
                        MallInfo mallInfo = null;
                        for(MallInfo branchStore:mallInfoList){
                            if(branchStore!=null){
                                try {
                                    // The constructor takes latitude first, so the mall's pointY
                                    // is used as latitude and pointX as longitude.
                                    double distance = DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(lat, lng), new com.baidu.mapapi.model.LatLng(branchStore.getPointY(), branchStore.getPointX()));
                                    if(distance<nearDistance){
                                        nearDistance = distance;
                                        mallInfo = branchStore;
                                    }
                                    Log.d("","lat:"+lat+",lng:"+lng+",Y:"+branchStore.getPointY()+",X:"+branchStore.getPointX()+",distance:"+distance+",branchStore:"+branchStore.getName());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        if(mallInfo!=null){
                            CityBranches cityBranches = new CityBranches();
                            cityBranches.setCityId(mallInfo.getCity().getId());
                            cityBranches.setAcronym("#");
                            cityBranches.setCityName(getString(R.string.fragment_select_branch_location_title));

                            List<MallInfoSimple> branchList = new ArrayList<MallInfoSimple>();
                            MallInfoSimple mallInfoSimple = new MallInfoSimple();
                            mallInfoSimple.setBranchId(mallInfo.getId());
                            mallInfoSimple.setBranchName(mallInfo.getName());
                            branchList.add(mallInfoSimple);

                            cityBranches.setBranches(branchList);

                            mBranchList.add(cityBranches);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addDataToViewList(){
        // Builds one row per group. A letter header shows only where the acronym differs from the
        // previous group's, and the first row compares against "", so it always shows. For sorted
        // acronyms [#, #, B, B, C], headers show on rows 0, 2 and 4; mAcronymMap becomes {#:0,
        // B:2, C:4} and mLetters becomes [#, B, C].
        for(int i =0;i<mBranchList.size();i++){

            final CityBranches cityBranches = mBranchList.get(i);
            // Captured as final so that each row's adapter and click listener read that group's
            // own branch list.
            final List<MallInfoSimple> branchList = cityBranches.getBranches();

            View layout = mLayoutInflater.inflate(R.layout.layout_branch_list, null);
            TextView txtAlpha = (TextView)layout.findViewById(R.id.txtAlpha);
            TextView txtCity = (TextView)layout.findViewById(R.id.txtCityName);
            ListView branchListView = (ListView)layout.findViewById(R.id.branchListView);

            txtAlpha.setText(cityBranches.getAcronym());

            String currentStr = cityBranches.getAcronym();
            String previewStr = i-1>=0?mBranchList.get(i-1).getAcronym():"";

            if (!previewStr.equals(currentStr)) {
                txtAlpha.setVisibility(View.VISIBLE);
                txtAlpha.setText(currentStr);

                mAcronymMap.put(currentStr, i);//记录字母位置

                if(!mLetters.contains(currentStr)){
                    mLetters.add(currentStr);
                }
            }else {
                txtAlpha.setVisibility(View.GONE);
            }

            txtCity.setText(cityBranches.getCityName());
            branchListView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return branchList.size();
                }

                @Override
                public Object getItem(int position) {
                    return branchList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh view is inflated on every call and convertView is ignored; the lists
                    // are short and are measured once by setListViewHeightBasedOnChildren.
                    View simpleView = mLayoutInflater.inflate(R.layout.simple_list_item_1, null);
                    TextView txt = (TextView)simpleView.findViewById(R.id.simpleListText1);
                    txt.setText(branchList.get(position).getBranchName());
                    return simpleView;
                }
            });
            branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the matching full MallInfo and the branch id for the next screens,
                    // then closes the host activity.
                    Integer mallId = branchList.get(position).getBranchId();
                    if(mallInfoList!=null){
                        for(MallInfo mallInfo:mallInfoList){
                            if(mallId != null && mallId.equals(mallInfo.getId())){
                                MallHelper.setMall(mActivity,mallInfo);
                            }
                        }
                    }

                    LibraryMallHelper.setMallId(mActivity, mallId);
                    mActivity.finish();
                }
            });


            // Must run after setAdapter, since the height is computed from the adapter's rows.
            setListViewHeightBasedOnChildren(branchListView);

            mDataList.add(layout);
        }

        // More than one entry means at least one acronym besides the seeded "#"; otherwise the
        // side bar keeps whatever letters it already had.
        if(mLetters.size()>1){
            String[] letters = mLetters.toArray(new String[mLetters.size()]);
            mLetterListView.setLetters(letters);
        }
    }

    private void setToolBar(){
        ToolBarManager.getInstance().init(mActivity,mView);

        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_select_branch_title));
        // The back arrow simply finishes the host activity.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Not a thread: a Runnable posted on the main-thread Handler to hide the overlay.
     */
    class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no group in the list are ignored, so the selection and the overlay stay
            // as they are.
            if(mAcronymMap.get(s)!=null){
                int i = mAcronymMap.get(s);
                // Positions in mAcronymMap equal BranchAdapter positions, so this scrolls to the
                // first row of that letter's group.
                mBranchTotalListView.setSelection(i);
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting again restarts the 1500 ms timer, so
                // while the user drags across letters the overlay stays visible until 1.5 s after
                // the last hit.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    /**
     * Returns the prebuilt rows from mDataList as they are and ignores convertView, so each row
     * keeps its nested list and fixed height.
     */
    class BranchAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mDataList.get(position);
        }
    }
}
