/*
 * Shows a member-service screen: three fixed rows (hotline call, online chat, my services) and a
 * three-column grid of service tiles built from the API. On view creation the fragment fetches the
 * logged-in member's services. initDataList copies each service's location, phone and description
 * data into the static holders MapOidHelper and FuWuHelper, and records jump URLs in mapUrl.
 * showMemberServices then makes a tile for each service whose name is in avaliableService. A tile
 * click looks up the tile's name in mapUrl and opens either that URL in a nested browser fragment
 * or a native fragment. A "broadcast_refresh_fuwu" broadcast re-runs the whole fetch.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.fuwu.MemberService;
import com.bradetec.kingmo.fragment.MyMemberCardFragment;
import com.bradetec.kingmo.fragment.ZaiXianKeFuFragment;
import com.bradetec.kingmo.fragment.wode.MyServiceFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.ChildrenBraceletHepler;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.MapOidHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MyGridView;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment itself handles clicks on the three fixed rows, while grid tiles get the inner
 * ClickListener. Both paths share isLogin for the actions that need a signed-in user.
 */
public class FuWuFragment extends Fragment implements View.OnClickListener {

    /**
     * These name keys are compared with MemberService.getName() from the API, set as tile tags and
     * used as mapUrl keys, so each value has to match the server's service name exactly.
     */
    public final static String FWJS = "service_intro";//服务介绍
    /**
     * TYPE_SERVICE and SUBTYPE_SERVICE_INTRO are passed to goNestHtmlFragment only when the FWJS
     * service has no jump URL.
     */
    public final static String TYPE_SERVICE = "CustomService";
    public final static String SUBTYPE_SERVICE_INTRO = "Intro";
    public final static String LPBZ = "gift_pack";//奢华豪礼  礼品包装预约
    public final static String PJBY = "objects_upkeep";//奢华豪礼  皮具保养预约
    public final static String WPJC = "luggage_check";//奢华豪礼  物品寄存
    public final static String FSXG = "dress_modify";//奢华豪礼  服饰修改
    public final static String YSZJ = "umbrella";//雨伞租借
    public final static String GBXR = "broadcasting";//广播寻人
    public final static String AXBM = "convenience";//爱心便民
    public final static String XXS = "teahouse";//休息室
    public final static String WDHYK = "my_vipcard";//我的会员卡
    public final static String ZZJF = "self_credit";//自助记分
    public final static String YJTC = "chair";//婴儿童车
    public final static String YSWPGG = "lost_objects_notice";//遗失物品公告
    public final static String YSWPDJ = "lost_objects_regist";//遗失物品登记
    public final static String ETSH = "child_bracelet";//儿童手环

    private static final String HAS_DATA = "has_data";
    private View mView;
    private LinearLayout kefu_linear, zaixian_linear, fuwu_linear;
    private GridView gv_fuwu;

    private ChildrenBraceletHepler childrenBraceletHepler;
    /**
     * Set in onAttach, which the framework runs before onCreateView, so every helper and view call
     * made during view creation can use it.
     */
    private FragmentActivity mActivity;
    /**
     * Kept from onCreateView because tiles are inflated later, when the asynchronous service
     * result arrives.
     */
    private LayoutInflater mLayoutInflater;
    private LoginHelper mLoginHelper;
    private ApiGetHelper mApiGetHelper;
    /**
     * Rebuilt from the schema, host and context path of each non-null API result; displayImage
     * reads it to turn image paths into full URLs, so it stays null until the first result.
     */
    private APIHostInfo apiHostInfo;
    /**
     * Maps a service name to its jump URL, filled only for services flagged isSkipUrl; a fresh map
     * replaces it on every result with a non-null item list, so URLs from an earlier fetch do not
     * linger.
     */
    private Map<String, String> mapUrl;
    /**
     * Whitelist of service names that get a grid tile; the order of adds does not set tile order,
     * which follows the API list.
     */
    private List<String> avaliableService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(
                R.layout.fragment_fuwu, container, false);
        mLayoutInflater = inflater;
        // The order matters: initView needs mActivity for the pixel conversion, initData must
        // create mLoginHelper and the whitelist before showViews starts the fetch, and the
        // receiver is registered last.
        initView();
        initData();
        showViews();
        setToolBar();
        registerReceiver();
        return mView;
    }


    private void initView() {
        kefu_linear = (LinearLayout) mView.findViewById(R.id.kefu_linear);
        zaixian_linear = (LinearLayout) mView.findViewById(R.id.zaixian_linear);
        fuwu_linear = (LinearLayout) mView.findViewById(R.id.fuwu_linear);
        kefu_linear.setOnClickListener(this);
        zaixian_linear.setOnClickListener(this);
        fuwu_linear.setOnClickListener(this);
        gv_fuwu = (MyGridView)mView.findViewById(R.id.gv_fuwu);
        // The same pixel value is used for horizontal and vertical gaps, so the lines between
        // tiles have equal width in both directions.
        int px = UnitUtil.dip2px(mActivity, 1);
        gv_fuwu.setHorizontalSpacing(px);
        gv_fuwu.setVerticalSpacing(px);
        // With three stretched columns the grid needs ceil(N/3) rows; for example four whitelisted
        // tiles fill one full row and a second row holding a single tile.
        gv_fuwu.setNumColumns(3);
        gv_fuwu.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

    }

    private void initData() {
        // Helpers are built per view creation with the host activity as context; mLoginHelper is
        // needed both for the user ID of the fetch and by isLogin.
        childrenBraceletHepler = new ChildrenBraceletHepler(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        avaliableService = new ArrayList<String>();
        //这里添加你要添加的官能
        avaliableService.add(YJTC);
        avaliableService.add(LPBZ);
        avaliableService.add(YSWPDJ);
        avaliableService.add(YSWPGG);
    }

    /**
     * Starts the fetch with the current user's ID; it runs at view creation and again on each
     * refresh broadcast, and the grid is rebuilt only when the result comes back.
     */
    private void showViews() {
        //获取会员服务
        getUserServices(mLoginHelper.getUserID());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException as
        // soon as the fragment is attached.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver added in onCreateView before the fragment is torn down, so the
        // activity no longer delivers refresh broadcasts to it.
        unregisterReceiver();
        super.onDestroy();
    }

    private  void setToolBar(){
        // ToolBarManager is a shared singleton: init binds it to this activity and view, so the
        // title and left button set afterwards land on this fragment's toolbar and must come after
        // init.
        ToolBarManager.getInstance().init(mActivity,mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_FuWu));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the whole host activity rather than popping just this
                // fragment.
                mActivity.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kefu_linear:
                // The mall info supplies the service hotline shown in the dialog and dialled on
                // confirm; it is captured as final so the nested listeners can read it later.
                final MallInfo mallInfo = MallHelper.getMall(mActivity);
                // Both checks are needed because the hotline is read from the properties object;
                // when either is missing the user only gets the no-service toast.
                if (mallInfo != null && mallInfo.getMallProperties() != null) {
                    SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("拨打电话提示")
                            .setContentText("是否拨打：" + mallInfo.getMallProperties().getServiceHotline() + "?")
                            .showCancelButton(true)
                            .setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmText("拨打")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The dialog is dismissed first, then CALL_PHONE is requested
                                    // at run time; the call starts only in onGranted.
                                    sDialog.dismiss();
                                    Acp.getInstance(mActivity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                                            new AcpListener() {
                                                @Override
                                                public void onGranted() {
                                                    try {
                                                        // ACTION_CALL places the call directly instead of
                                                        // opening the dialer, which is why the permission
                                                        // step comes first; a SecurityException is only
                                                        // logged, so the user sees no message in that case.
                                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mallInfo.getMallProperties().getServiceHotline()));
                                                        mActivity.startActivity(intent);
                                                    } catch (SecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions) {
                                                    // On refusal the user gets a short toast and no call
                                                    // is attempted.
                                                    ToastHelper.showToastShort(mActivity, "权限获取失败");
                                                }
                                            });
                                }
                            });
                    sa.show();
                } else {
                    ToastHelper.showToastShort(mActivity, "抱歉,暂时无客服服务");
                }
                break;
            case R.id.zaixian_linear:
                // isLogin itself opens the login screen or shows the network toast, so this branch
                // only needs to navigate on true.
                if (isLogin()) {
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, ZaiXianKeFuFragment.class, v);
                }

                break;
            case R.id.fuwu_linear:
                if (isLogin()) {
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MyServiceFragment.class, v);
                }
                break;
            default:
                break;
        }
    }


    /**
     * The request is asynchronous; the callback hands the raw result object to initDataList, which
     * parses it and builds the grid.
     */
    private void getUserServices(int memberId){
        mApiGetHelper.getMemberServices(memberId, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                initDataList(object);
            }
        });
    }

    private void initDataList(Object object){
        // A null result leaves the grid, mapUrl and the static helper values exactly as they were.
        if (object != null) {
            // Unchecked cast: the callback is expected to deliver an APIResultInfo of
            // MemberService items, otherwise a ClassCastException is thrown here.
            APIResultInfo<List<MemberService>> apiResult = (APIResultInfo<List<MemberService>>)object;
            // The host info is refreshed even when the item list turns out to be null.
            apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());
            List<MemberService> serviceList = apiResult.getItems();
            // With a null item list no helper value or URL is touched, and showMemberServices
            // returns at once.
            if(serviceList != null){
                mapUrl = new HashMap<String, String>();
                // Null entries are skipped. Each name check below compares with equals on the
                // entry's name, so every entry is expected to carry a non-null name.
                for(MemberService memberService : serviceList){
                    if(memberService != null){
                        //需要跳转时记录跳转链接
                        if(memberService.isSkipUrl()){
                            mapUrl.put(memberService.getName(), memberService.getUrl());
                        }

                        // Each field is written to MapOidHelper only when non-null, so a missing
                        // field keeps the value stored by an earlier fetch.
                        if(memberService.getName().equals(GBXR)){
                            String oid = memberService.getOid();
                            String floorId = memberService.getFloorId();
                            String address = memberService.getServiceAddressDes();
                            String tel = memberService.getServiceTel();
                            if(oid != null){
                                MapOidHelper.setOidGBXR(oid);
                            }
                            if (floorId != null) {
                                MapOidHelper.setFidGBXR(floorId);
                            }
                            if (address != null) {
                                MapOidHelper.setAddressGBXR(address);
                            }
                            if (tel != null) {
                                MapOidHelper.setPhoneGBXR(tel);
                            }

                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setGbxrDescription(description);
                            }
                            // The names are distinct, so continue skips the remaining checks once
                            // a match is handled.
                            continue;
                        }

                        if(memberService.getName().equals(AXBM)){
                            String oid = memberService.getOid();
                            String floorId = memberService.getFloorId();
                            String address = memberService.getServiceAddressDes();
                            String tel = memberService.getServiceTel();
                            if(oid != null){
                                MapOidHelper.setOidAXBM(oid);
                            }
                            if (floorId != null) {
                                MapOidHelper.setFidAXBM(floorId);
                            }
                            if (address != null) {
                                MapOidHelper.setAddressAXBM(address);
                            }
                            if (tel != null) {
                                MapOidHelper.setPhoneAXBM(tel);
                            }

                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setAxbmDescription(description);
                            }
                            continue;
                        }
                        // Unlike the other location-bearing services, this one stores no
                        // description.
                        if(memberService.getName().equals(YSWPGG)){
                            String oid = memberService.getOid();
                            String floorId = memberService.getFloorId();
                            String address = memberService.getServiceAddressDes();
                            String tel = memberService.getServiceTel();
                            if(oid != null){
                                // The oid may hold a comma-separated list, of which only the first
                                // part is kept, e.g. "12,34" stores "12". A lone "," splits into
                                // an empty array because Java drops trailing empty strings, which
                                // the length check guards against.
                                if(oid.contains(",")){
                                    String[] oids = oid.split(",");
                                    if(oids.length >= 1){
                                        MapOidHelper.setOidYSWPGG(oids[0]);
                                    }
                                }else{
                                    MapOidHelper.setOidYSWPGG(oid);
                                }
                            }
                            if (floorId != null) {
                                MapOidHelper.setFidYSWPGG(floorId);
                            }
                            if (address != null) {
                                MapOidHelper.setAddressYSWPGG(address);
                            }
                            if (tel != null) {
                                MapOidHelper.setPhoneYSWPGG(tel);
                            }
                            continue;
                        }
                        // Same pattern as above: the first oid part, the floor, the address and
                        // the phone each overwrite the stored value only when present, plus a
                        // description.
                        if(memberService.getName().equals(YJTC)){
                            String oid = memberService.getOid();
                            String floorId = memberService.getFloorId();
                            String address = memberService.getServiceAddressDes();
                            String tel = memberService.getServiceTel();
                            if(oid != null){
                                if(oid.contains(",")){
                                    String[] oids = oid.split(",");
                                    if(oids.length >= 1){
                                        MapOidHelper.setOidYJTC(oids[0]);
                                    }
                                }else{
                                    MapOidHelper.setOidYJTC(oid);
                                }
                            }
                            if (floorId != null) {
                                MapOidHelper.setFidYJTC(floorId);
                            }
                            if (address != null) {
                                MapOidHelper.setAddressYJTC(address);
                            }
                            if (tel != null) {
                                MapOidHelper.setPhoneYJTC(tel);
                            }

                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setYjtcDescription(description);
                            }
                            continue;
                        }
                        // Same first-oid-part handling as the previous service, with its values
                        // going to the WPJC slots in MapOidHelper and FuWuHelper.
                        if(memberService.getName().equals(WPJC)){
                            String oid = memberService.getOid();
                            String floorId = memberService.getFloorId();
                            String address = memberService.getServiceAddressDes();
                            String tel = memberService.getServiceTel();
                            if(oid != null){
                                if(oid.contains(",")){
                                    String[] oids = oid.split(",");
                                    if(oids.length >= 1){
                                        MapOidHelper.setOidWPJC(oids[0]);
                                    }
                                }else{
                                    MapOidHelper.setOidWPJC(oid);
                                }
                            }
                            if (floorId != null) {
                                MapOidHelper.setFidWPJC(floorId);
                            }
                            if (address != null) {
                                MapOidHelper.setAddressWPJC(address);
                            }
                            if (tel != null) {
                                MapOidHelper.setPhoneWPJC(tel);
                            }

                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setWpjcDescription(description);
                            }
                            continue;
                        }
                        // Same first-oid-part handling, with the values going to the LPBZ slots.
                        if(memberService.getName().equals(LPBZ)){
                            String oid = memberService.getOid();
                            String floorId = memberService.getFloorId();
                            String address = memberService.getServiceAddressDes();
                            String tel = memberService.getServiceTel();
                            if(oid != null){
                                if(oid.contains(",")){
                                    String[] oids = oid.split(",");
                                    if(oids.length >= 1){
                                        MapOidHelper.setOidLPBZ(oids[0]);
                                    }
                                }else{
                                    MapOidHelper.setOidLPBZ(oid);
                                }
                            }
                            if (floorId != null) {
                                MapOidHelper.setFidLPBZ(floorId);
                            }
                            if (address != null) {
                                MapOidHelper.setAddressLPBZ(address);
                            }
                            if (tel != null) {
                                MapOidHelper.setPhoneLPBZ(tel);
                            }

                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setLpbzDescription(description);
                            }
                            continue;
                        }
                        // For this service and the three that follow, only the description is
                        // kept; no location data is stored.
                        if(memberService.getName().equals(PJBY)){
                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setPjbyDescription(description);
                            }
                            continue;
                        }
                        if(memberService.getName().equals(FSXG)){
                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setFsxgDescription(description);
                            }
                            continue;
                        }
                        if(memberService.getName().equals(XXS)){
                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setXxsDescription(description);
                            }
                            continue;
                        }
                        if(memberService.getName().equals(YSWPDJ)){
                            String description = memberService.getDescription();
                            if(description != null){
                                FuWuHelper.setYswpdjDescription(description);
                            }
                            continue;
                        }
                    }
                }
            }
            // Reached for every non-null result, even when the item list is null;
            // showMemberServices handles that case.
            showMemberServices(serviceList);

        }
    }

    /**
     * Builds one pre-inflated view per whitelisted service in API order, e.g. an API list of
     * umbrella, chair, gift_pack gives two tiles, chair then gift_pack.
     */
    private void showMemberServices(List<MemberService> serviceList){
        if (serviceList == null) {
            return;
        }

        // One listener instance serves every tile; it tells tiles apart by the name stored in each
        // view's tag.
        ClickListener clickListener = new ClickListener();
            List<View> lv_fuwu = new ArrayList<View>();
            for (MemberService memberService : serviceList) {
                String serviceName = memberService.getName();
                if(avaliableService.contains(serviceName)){
                    // Inflated with a null parent because the adapter hands these views straight
                    // to the grid.
                    View fuwuView = mLayoutInflater.inflate(R.layout.layout_fuwu_item_new, null);
                    ImageView iv_fuwu_icon = (ImageView) fuwuView.findViewById(R.id.iv_fuwu_icon);
                    // The tag carries the service name that ClickListener reads back to choose the
                    // target screen.
                    fuwuView.setTag(serviceName);
                    fuwuView.setOnClickListener(clickListener);
                    // Names without a matching branch keep whatever image the tile layout defines.
                    if (serviceName.equals(ETSH)) {
                        iv_fuwu_icon.setImageResource(R.drawable.fuwu_childer_shou_image);
                    } else if (serviceName.equals(LPBZ)) {
                        iv_fuwu_icon.setImageResource(R.drawable.fuwu_page_order_image);
                    } else if (serviceName.equals(YJTC)) {
                        iv_fuwu_icon.setImageResource(R.drawable.fuw_childer_car_image);
                    } else if (serviceName.equals(YSWPGG)) {
                        iv_fuwu_icon.setImageResource(R.drawable.fuwu_lose_account_image);
                    } else if (serviceName.equals(YSWPDJ)) {
                        iv_fuwu_icon.setImageResource(R.drawable.fuwu_lose_dengji_image);
                    }
                    lv_fuwu.add(fuwuView);
                }

            }
        // When no service passes the whitelist the adapter is not replaced, so the grid keeps
        // showing whatever it showed before.
        if(lv_fuwu.size() > 0){
            // The adapter serves the pre-built views and ignores convertView, so each position
            // always returns the same view object; getItem is null and the item ID is the
            // position.
            gv_fuwu.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return lv_fuwu.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = lv_fuwu.get(position);
                    return itemView;
                }
            });
        }
    }

    /**
     * Handles taps on grid tiles; for each name it opens either the recorded jump URL in a nested
     * browser fragment or the matching native fragment.
     */
    class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            //防止快速点击
            if (FastClickUtil.isFastClick()) {

            } else {
                // The URL is null when the service had no isSkipUrl flag; StringUtils.isNotEmpty
                // treats null and an empty string alike, so both fall back to the native screen.
                String serviceName = v.getTag().toString();
                String url = mapUrl.get(serviceName);
                // Cases that call isLogin open nothing unless the user is signed in and online;
                // the other cases open their screen straight away.
                switch (serviceName){

                    case FWJS://服务介绍
                        if (StringUtils.isNotEmpty(url)) {
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                        } else {
                            ActivityStartHelper.goNestHtmlFragment(mActivity, getString(R.string.fragment_title_kefujieshao), TYPE_SERVICE, SUBTYPE_SERVICE_INTRO, v);
                        }
                        break;
                    case LPBZ://礼品包装预约
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, LiPinBaoZhuangYuYueFragment.class, v);
                            }
                        }
                        break;
                    case PJBY://皮具保养预约
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, PiJuBaoYangYuYueFragment.class, v);
                            }
                        }
                        break;
                    case WPJC://物品寄存
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, WuPinJiCunFragment.class, v);
                            }
                        }
                        break;
                    case FSXG://服饰修改
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, FuShiXiuGaiYuYueFragment.class, v);
                            }
                        }
                        break;
                    case ETSH://儿童手环
                        break;
                    case GBXR://广播寻人
                        if (StringUtils.isNotEmpty(url)) {
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                        } else {
                            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, GuangBoXunRenFragment.class, v);
                        }
                        break;
                    case AXBM://爱心便民
                        if (StringUtils.isNotEmpty(url)) {
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                        } else {
                            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, AiXinBianMinFragment.class, v);
                        }
                        break;
                    case XXS://休息室
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, XiuXiShiYuDingFragment.class, v);
                            }
                        }
                        break;
                    case WDHYK://我的会员卡
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);
                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MyMemberCardFragment.class, v);
                            }
                        }
                        break;
                    case ZZJF://自助积分
                        // This case neither looks at the URL nor checks login; it always starts
                        // the activity directly.
                        ActivityStartHelper.startActivity(mActivity, ZiZhuJiFenPhotographActivity.class);
                        break;
                    case YJTC://婴儿推车
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);

                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, YuJieTongCheLunYiFragment.class, v);
                            }
                        }
                        break;
                    case YSWPGG://遗失物品公告
                        if (StringUtils.isNotEmpty(url)) {
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);

                        } else {
                            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, YiShiWuPinGongGaoFragment.class, v);
                        }
                        break;
                    case YSWPDJ://遗失物品登记
                        if (isLogin()) {
                            if (StringUtils.isNotEmpty(url)) {
                                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", url, true, true, v);

                            } else {
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, YiShiWuPinDengJiFragment.class, v);
                            }
                        }
                        break;

                }
            }

        }
    }
    /**
     * Turns an image path into a full URL using the host info from the last API result, passing
     * 720 to formatURL; if formatting throws, the unformatted path is still shown, and a null path
     * shows nothing.
     */
    private void displayImage(ImageView iv, String imgUrl){
        if(imgUrl != null){
            try {
                imgUrl = JSONTools.formatURL(imgUrl, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 720);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BitmapShowHelper.show(mActivity, iv, imgUrl);
        }
    }


    /* 接收刷新列表的广播 */
    private void registerReceiver() {
        // The action string has to match the one senders use exactly, or the refresh never
        // arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_refresh_fuwu");
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast simply re-runs the fetch, which rebuilds the helper values,
            // mapUrl and the grid.
            if (intent.getAction().equals("broadcast_refresh_fuwu")) {
                showViews();
            }
        }
    };

    /**
     * Returns true only when the user is logged in and the network is up. A logged-out user is
     * sent to the Login activity and an offline user gets a toast; both return false.
     */
    public boolean isLogin() {
        boolean isLogin = false;
        if(mLoginHelper.isLogin()){
            if(CommonUtil.isNetworkAvailable(mActivity)){
                isLogin = true;
            }else{
                ToastHelper.showToastShort(mActivity, getString(R.string.network_not_connect));
            }
        }else{
            ActivityStartHelper.startActivity(mActivity, Login.class);
        }
        return isLogin;
    }
}
