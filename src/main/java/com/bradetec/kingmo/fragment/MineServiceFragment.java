/*
 * Shows the logged-in member's booked-service counts and the service rows they hold, and opens a
 * per-service list when a row is tapped. After the view is inflated and its rows and labels are
 * looked up, a logged-in user starts two requests in a chain. The count request's callback fills
 * eight count labels from a map keyed by service name, then requests the member's services, whose
 * names decide which rows become visible. The same service-name strings key the count map, the
 * visibility checks and the navigation in ClickListener, so a new service needs matching entries
 * in all three. mActivity comes from onAttach and must be set before onCreateView runs.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.fuwu.BookedServiceCounts;
import com.bradetec.kingmo.bean.fuwu.MemberService;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的预约服务页面
 */
public class MineServiceFragment extends Fragment {
    /**
     * Text put into a count label when the count map has no entry for that label's service key.
     */
    private static final String DEFAULT_COUNT = "0";

    private LayoutInflater mLayoutInflater;
    /**
     * Host activity, cast and stored in onAttach; initData, setToolBar and the click handlers all
     * read it, so it must be set before onCreateView runs.
     */
    private FragmentActivity mActivity;
    private View mView;
    /**
     * Created in initData and read again in initDataList to get the user ID for the services
     * request.
     */
    private LoginHelper mLoginHelper;
    private ApiGetHelper mApiGetHelper;
    //布局
    private LinearLayout ll_yswpdj;
    private LinearLayout ll_vip;
    private LinearLayout ll_yjtc;
    private LinearLayout ll_wpjc;
    private LinearLayout ll_lpbz;
    private LinearLayout ll_pjby;
    private LinearLayout ll_fsxg;
    private LinearLayout ll_zzjf;

    /**
     * Tappable rows; initView gives each one the shared ClickListener, which tells them apart by
     * view id.
     */
    private LinearLayout ll_yishiwupindengji;
    private LinearLayout ll_xiuxishi;
    private LinearLayout ll_yujietongche;
    private LinearLayout ll_wupinjicun;
    private LinearLayout ll_lipinbaozhuang;
    private LinearLayout ll_pijubaoyang;
    private LinearLayout ll_fushixiugai;
    private LinearLayout ll_zizhujifen;

    //数量
    private TextView tv_yswpdj_count;
    private TextView tv_vip_count;
    private TextView tv_yjtc_count;
    private TextView tv_wpjc_count;
    private TextView tv_lpbz_count;
    private TextView tv_pjby_count;
    private TextView tv_fsxg_count;
    private TextView tv_zzjf_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false so the fragment manager attaches the view itself; every
        // later findViewById goes through mView, so it is assigned first.
        mView = inflater.inflate(R.layout.fragment_mine_service, container, false);
        mLayoutInflater = inflater;
        // initView runs before initData because the request callbacks write to the labels and rows
        // it looks up.
        initView();
        initData();
        setToolBar();

        return mView;
    }

    private void initView(){
        // One listener instance serves all eight tappable rows.
        ClickListener clickListener = new ClickListener();

        ll_yswpdj = (LinearLayout)mView.findViewById(R.id.ll_yswpdj);
        ll_vip = (LinearLayout)mView.findViewById(R.id.ll_vip);
        ll_yjtc = (LinearLayout)mView.findViewById(R.id.ll_yjtc);
        ll_wpjc = (LinearLayout)mView.findViewById(R.id.ll_wpjc);

        ll_lpbz = (LinearLayout)mView.findViewById(R.id.ll_lpbz);
        ll_pjby = (LinearLayout)mView.findViewById(R.id.ll_pjby);
        ll_fsxg = (LinearLayout)mView.findViewById(R.id.ll_fsxg);
        ll_zzjf = (LinearLayout)mView.findViewById(R.id.ll_zzjf);

        ll_yishiwupindengji = (LinearLayout)mView.findViewById(R.id.ll_yishiwupindengji);
        ll_xiuxishi = (LinearLayout)mView.findViewById(R.id.ll_xiuxishi);
        ll_yujietongche = (LinearLayout)mView.findViewById(R.id.ll_yujietongche);
        ll_wupinjicun = (LinearLayout)mView.findViewById(R.id.ll_wupinjicun);

        ll_lipinbaozhuang = (LinearLayout)mView.findViewById(R.id.ll_lipinbaozhuang);
        ll_pijubaoyang = (LinearLayout)mView.findViewById(R.id.ll_pijubaoyang);
        ll_fushixiugai = (LinearLayout)mView.findViewById(R.id.ll_fushixiugai);
        ll_zizhujifen = (LinearLayout)mView.findViewById(R.id.ll_zizhujifen);

        tv_yswpdj_count = (TextView)mView.findViewById(R.id.tv_yswpdj_count);
        tv_vip_count = (TextView)mView.findViewById(R.id.tv_vip_count);
        tv_yjtc_count = (TextView)mView.findViewById(R.id.tv_yjtc_count);
        tv_wpjc_count = (TextView)mView.findViewById(R.id.tv_wpjc_count);
        tv_lpbz_count = (TextView)mView.findViewById(R.id.tv_lpbz_count);
        tv_pjby_count = (TextView)mView.findViewById(R.id.tv_pjby_count);
        tv_fsxg_count = (TextView)mView.findViewById(R.id.tv_fsxg_count);
        tv_zzjf_count = (TextView)mView.findViewById(R.id.tv_zzjf_count);

        // Only this second group of rows gets a click listener; the rows switched on in
        // showMemberServices get none here.
        ll_yishiwupindengji.setOnClickListener(clickListener);
        ll_xiuxishi.setOnClickListener(clickListener);
        ll_yujietongche.setOnClickListener(clickListener);
        ll_wupinjicun.setOnClickListener(clickListener);
        ll_lipinbaozhuang.setOnClickListener(clickListener);
        ll_pijubaoyang.setOnClickListener(clickListener);
        ll_fushixiugai.setOnClickListener(clickListener);
        ll_zizhujifen.setOnClickListener(clickListener);

    }

    private void initData(){
        // Both helpers take the activity set in onAttach. Without a login no request is made, so
        // the labels keep their layout text and no row is made visible by this code.
        mLoginHelper = new LoginHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        if (mLoginHelper.isLogin()){
            getUserServiceCount(mLoginHelper.getUserID());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setToolBar(){
        // The toolbar manager is a shared singleton, so init binds it to this fragment's view
        // before the title and left button are set on it.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_wodeyuyuefuwu));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });
    }

    /**
     *   获取用户服务预约数量
     */
    private void getUserServiceCount(int memberId){
        // The result goes to initDataList, which starts the services request only after the counts
        // are shown, so the two calls run one after the other.
        mApiGetHelper.getMemberServiceCount(new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                //初始化布局元素
                initDataList(object);
            }
        });
    }

    /**
     *  解析数据
     * @param object
     */
    private void initDataList(Object object){
        // A null result leaves the labels as they are, and the services request is never made.
        if (object != null){
            // The callback hands back a plain Object, so the count request must deliver an
            // APIResultInfo wrapping BookedServiceCounts for this cast to hold.
            APIResultInfo<BookedServiceCounts> apiResult = (APIResultInfo<BookedServiceCounts>) object;
            BookedServiceCounts serviceCount = apiResult.getItem();
            // The map is keyed by the same service-name strings that showMemberServices and
            // ClickListener use.
            Map<String,Integer> countMap = serviceCount.getCountMap();
            //显示预约数量
            showMemberServiceCount(countMap);
            //获取用户的服务项目
            getUserServices(mLoginHelper.getUserID());
        }
    }

    /**
     * 显示预约数量
     * @param countMap
     */
    private void showMemberServiceCount(Map<String,Integer> countMap){
        // get returns null for a missing key, which the checks below turn into DEFAULT_COUNT. For
        // example, a map holding only chair=3 sets tv_yjtc_count to "3" and the other seven labels
        // to "0".
        Integer yswpdjCount = countMap.get("lost_objects_regist");
        Integer vipCount = countMap.get("teahouse");
        Integer yjtcCount = countMap.get("chair");
        Integer wpjcCount = countMap.get("luggage_check");

        Integer lpbzCount = countMap.get("gift_pack");
        Integer pjbyCount = countMap.get("objects_upkeep");
        Integer fsxgCount = countMap.get("dress_modify");
        Integer zzjfCount = countMap.get("self_credit");

        if (yswpdjCount != null){
            tv_yswpdj_count.setText(yswpdjCount.toString());
        } else {
            tv_yswpdj_count.setText(DEFAULT_COUNT);
        }

        if (vipCount != null){
            tv_vip_count.setText(vipCount.toString());
        } else {
            tv_vip_count.setText(DEFAULT_COUNT);
        }

        if (yjtcCount != null){
            tv_yjtc_count.setText(yjtcCount.toString());
        } else {
            tv_yjtc_count.setText(DEFAULT_COUNT);
        }

        if (wpjcCount != null){
            tv_wpjc_count.setText(wpjcCount.toString());
        } else {
            tv_wpjc_count.setText(DEFAULT_COUNT);
        }

        if (lpbzCount != null){
            tv_lpbz_count.setText(lpbzCount.toString());
        } else {
            tv_lpbz_count.setText(DEFAULT_COUNT);
        }

        if (pjbyCount != null){
            tv_pjby_count.setText(pjbyCount.toString());
        } else {
            tv_pjby_count.setText(DEFAULT_COUNT);
        }

        if (fsxgCount != null){
            tv_fsxg_count.setText(fsxgCount.toString());
        } else {
            tv_fsxg_count.setText(DEFAULT_COUNT);
        }

        // The self_credit count is shown like the others, though a tap on its row only raises a
        // toast.
        if (zzjfCount != null){
            tv_zzjf_count.setText(zzjfCount.toString());
        } else {
            tv_zzjf_count.setText(DEFAULT_COUNT);
        }
    }

    /**
     * 获取用户服务
     * @param memberId
     */
    private void getUserServices(int memberId){
        // memberId is passed to this request, and the callback hands the raw result to
        // initServiceList.
        mApiGetHelper.getMemberServices(memberId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                initServiceList(object);
            }
        });
    }

    /**
     * 解析服务列表
     * @param object
     */
    private void initServiceList(Object object){
        if (object != null){
        //设置服务是否显示
            APIResultInfo<List<MemberService>> apiResult = (APIResultInfo<List<MemberService>>) object;
            // getItems, not getItem, because this response carries a list of services.
            List<MemberService> serviceList = apiResult.getItems();
            List<String> serviceNameList = new ArrayList<>();
            // A null list and null entries are skipped, so an empty serviceNameList just makes no
            // row visible.
            if (serviceList != null){
                for(MemberService memberService : serviceList){
                    if (memberService != null){
                        serviceNameList.add(memberService.getName());
                    }
                }
            }

        // Reached only for a non-null result, after all names are gathered.
        showMemberServices(serviceNameList);
        }
    }

    /**
     * 显示用户服务项目
     * @param serviceNameList
     */
    private void showMemberServices(List<String> serviceNameList){
        // Rows are only switched to VISIBLE, never hidden, so any row not named keeps the
        // visibility the layout gives it. Matching is exact on the string; for example, a service
        // named "chair" shows ll_yjtc.
        if (serviceNameList.contains("lost_objects_regist")){
            ll_yswpdj.setVisibility(View.VISIBLE);
        }

        if (serviceNameList.contains("teahouse")){
            ll_vip.setVisibility(View.VISIBLE);
        }

        if (serviceNameList.contains("chair")){
            ll_yjtc.setVisibility(View.VISIBLE);
        }

        if (serviceNameList.contains("luggage_check")){
            ll_wpjc.setVisibility(View.VISIBLE);
        }

        if (serviceNameList.contains("gift_pack")){
            ll_lpbz.setVisibility(View.VISIBLE);
        }

        if (serviceNameList.contains("objects_upkeep")){
            ll_pjby.setVisibility(View.VISIBLE);
        }

        if (serviceNameList.contains("dress_modify")){
            ll_fsxg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class, so onClick can reach mActivity.
     */
    class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // When FastClickUtil.isFastClick returns true, the tap is dropped and nothing opens.
            if (!FastClickUtil.isFastClick()){
                switch (v.getId()){
                    case R.id.ll_yishiwupindengji:
                        // Each case passes the same service key used for the counts and visibility
                        // above, together with the tapped view.
                        ActivityStartHelper.goMineServiceListActivity(mActivity,"lost_objects_regist",v);
                        break;
                    case R.id.ll_xiuxishi:
                        ActivityStartHelper.goMineServiceListActivity(mActivity,"teahouse",v);
                        break;
                    case R.id.ll_yujietongche:
                        ActivityStartHelper.goMineServiceListActivity(mActivity,"chair",v);
                        break;
                    case R.id.ll_wupinjicun:
                        ActivityStartHelper.goMineServiceListActivity(mActivity,"luggage_check",v);
                        break;
                    case R.id.ll_lipinbaozhuang:
                        ActivityStartHelper.goMineServiceListActivity(mActivity,"gift_pack",v);
                        break;
                    case R.id.ll_pijubaoyang:
                        ActivityStartHelper.goMineServiceListActivity(mActivity,"objects_upkeep",v);
                        break;
                    case R.id.ll_fushixiugai:
                        ActivityStartHelper.goMineServiceListActivity(mActivity,"dress_modify",v);
                        break;
                    case R.id.ll_zizhujifen:
                        // self_credit opens no list here; the tap only shows a short toast.
                        ToastHelper.showToastShort(mActivity,"自助积分");
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
