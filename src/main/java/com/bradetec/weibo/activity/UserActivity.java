/*
 * Shows a profile page for either a member or a manager, chosen by the positive ids in the
 * launching intent's extras, with memberId taking precedence when both are set. onCreate reads the
 * ids, builds the header and list views, and then requests the profile. Each successful profile
 * parse fills the header, checks the follow state, sets the toolbar and, when asked, resets and
 * loads the first page of that user's messages. Message pages are merged into mInfoList, which one
 * adapter shows, and mListGeneration drops list responses started before the latest reset. A
 * receiver registered in onCreate and unregistered in onDestroy patches or reloads the list when
 * one of two broadcast actions arrives.
 */
package com.bradetec.weibo.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.adapter.MsgListAdapter;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.ManagerInfoSimple;
import com.bradetec.weibo.bean.MemberInfoSimple;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.UserBaseResult;
import com.bradetec.weibo.helper.APIWeiboRequestHelper;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.ToastHelper;
import com.bradetec.weibo.helper.WeiboUserHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.http.ErrorCodeHelper;
import com.bradetec.weibo.helper.http.HttpGetCacheCallback;
import com.bradetec.weibo.helper.http.HttpGetCacheHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;
import com.bradetec.weibo.manager.ToolBarManager;
import com.bradetec.weibo.view.PullScrollView;

import java.util.List;

/**
 * 个人主页
 */
public class UserActivity extends BaseActivity implements PullScrollView.OnTurnListener, View.OnClickListener {

    /**
     * Index of the first page: every reset returns iPage here, and formatJSON never steps iPage
     * below it.
     */
    private final int iPageDefault = 0;
    /**
     * Incremented before each scroll-load request and stepped back by formatJSON when that page
     * fails, so the next scroll asks for the same page again.
     */
    private int iPage = iPageDefault;
    // Incremented by resetRequest so that list responses started before the latest reset are dropped.
    private int mListGeneration = 0;
    // 每页请求条数，默认20条
    private int iPageSize = 20;
    /**
     * Container from activity_user that receives the whole scrolling view built by mQRHhelper.
     */
    private LinearLayout mViewContainer;
    /**
     * The list inside the pull-to-refresh view; its adapter is set only when formatJSON sees the
     * first non-empty result after a reset.
     */
    private ListView mListView;
    // 上提加载，下拉刷新
    private PullToRefreshListView2 mPullListView;
    // 非数据View助手类
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    // 当前界面
    private FragmentActivity mActivity;

    private Dialog mLoadingDialog;

    /**
     * Null after each reset. The first non-null page becomes this list object itself and later
     * pages are appended to it, so the adapter and this field share one list.
     */
    private List<MsgInfoResult> mInfoList;
    /**
     * Cleared on reset so that formatJSON builds a new MsgListAdapter around the new list instead
     * of notifying one bound to the old list.
     */
    private BaseAdapter mAdapter;

    /**
     * Taken from the most recent parsed page, but handed to the adapter only when the adapter is
     * created.
     */
    private APIHostInfo apiHostInfo;

    /**
     * Boxed and null until the first list response. Set to true on an HTTP failure and false on
     * success, and passed with setHasMoreData(false, ...) when a later page brings nothing.
     */
    private Boolean mServerConnectionError;

    /**
     * The header views below are found in initView inside the view that mQRHhelper creates, so
     * they exist only after initView has run; the profile callbacks write into them.
     */
    private ImageView iv_icon;
    private ImageView iv_background_img;
    private ImageView sex_img;
    private TextView tv_v_desc;
    private ImageView imgV;
    private TextView tv_name;
    /**
     * Hidden when the viewed profile is the signed-in user; the member path shows it again
     * otherwise.
     */
    private View btn_follow;
    private View btn_talk;
    private TextView tv_follow_count;
    private TextView tv_fans_count;
    private LinearLayout mFansLinear;
    private LinearLayout mFocusLinear;
    /**
     * Its text also serves as the follow state: getCheckFocus sets it from the server, and onClick
     * compares it with focus_text or cancel_focus_text to choose between following and
     * unfollowing.
     */
    private TextView mFocusText;
    private ImageView mFocusImage;
    /**
     * Shown only when the page was opened with a managerId.
     */
    private TextView mToShop;

    // 跳转进来的参数
    private int memberId;
    /**
     * Used only when memberId is not positive.
     */
    private int managerId;
    /**
     * Optional; when not positive, the shop link falls back to the id in the loaded manager's shop
     * info.
     */
    private int shopId;

    // 所查看用户的信息
    private MemberInfoSimple memberInfoSimple;
    /**
     * Set only by the manager profile request. When both profile fields are set, getURL and
     * setToolBar use memberInfoSimple.
     */
    private ManagerInfoSimple managerInfoSimple;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: getArg must come before initView, which reads managerId to show the
        // shop link, and initView must come before getData, whose callbacks write into the header
        // views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);
        mActivity = this;
        getArg();
        initView();
        getData(true);

        registerReceiver();
    }

    /**
     * 初始化Toolbar
     */
    private void setToolBar() {
        // The title comes from whichever profile has been loaded, with the member checked first.
        // If neither is loaded, no title is set.
        ToolBarManager.getInstance().init(mActivity);
        if (memberInfoSimple != null) {
            ToolBarManager.getInstance().setTitle(new MsgHelper(mActivity).getUserName(memberInfoSimple));
        } else if (managerInfoSimple != null) {
            ToolBarManager.getInstance().setTitle(new MsgHelper(mActivity).getUserName(managerInfoSimple));
        }

        // init is called again with this, which is the same object as mActivity, before the left
        // icon is given a listener that closes the page.
        ToolBarManager.getInstance().init(this).setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 获取跳转进来的参数
     */
    private void getArg() {
        // 取出Bundle中的编号
        Bundle bundle = getIntent().getExtras();
        // Without extras all three ids stay 0. getData then starts no request, and the header
        // keeps its defaults.
        if (bundle != null) {
            memberId = bundle.getInt("memberId", 0);
            managerId = bundle.getInt("managerId", 0);
            shopId = bundle.getInt("shopId", 0);
        }
    }

    /**
     * 获取用户信息
     */
    private void getData(boolean isList) {
        // memberId takes precedence. If neither id is positive, nothing is requested, so the
        // message list is never loaded either.
        if (memberId > 0) {
            getMemberInfo(memberId, isList);
        } else if (managerId > 0) {
            getManagerInfo(managerId, isList);
        }
    }

    /**
     * 查询是否已关注过他们
     */
    private void getCheckFocus() {
        // Reads the loaded profile field, so it is only called from a profile parse after that
        // field has been set. The two branches differ only in which id argument carries the user
        // id; the other argument is 0.
        if (memberId > 0) {
            APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
            try {
                apiWeiboRequestHelper.checkFollow(mActivity, memberInfoSimple.getId(), 0, new HttpPostOrPutCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> info) {
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, info.result, false);
                        if (isSuccess) {
                            APIResultInfo<Boolean> mapApiInfo =
                                    new Gson().fromJson(
                                            info.result,
                                            new TypeToken<APIResultInfo<Boolean>>() {
                                            }.getType());

                            // An item of true means the signed-in user already follows this
                            // profile, so the label offers to cancel and focus_image is hidden.
                            // Failures are ignored, and the label keeps its previous text.
                            if (mapApiInfo.getItem()) {
                                mFocusText.setText(getResources().getText(R.string.cancel_focus_text));
                                mFocusImage.setVisibility(View.GONE);
                            } else {
                                mFocusText.setText(getResources().getText(R.string.focus_text));
                                mFocusImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {

                    }
                });
            } catch (Exception ex) {
                // An exception thrown while starting the request is only logged.
                ex.printStackTrace();
            }
        } else if (managerId > 0) {
            APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
            try {
                // Same as the member branch, with the id passed in the manager position.
                apiWeiboRequestHelper.checkFollow(mActivity, 0, managerInfoSimple.getId(), new HttpPostOrPutCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> info) {
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, info.result, false);
                        if (isSuccess) {
                            APIResultInfo<Boolean> mapApiInfo =
                                    new Gson().fromJson(
                                            info.result,
                                            new TypeToken<APIResultInfo<Boolean>>() {
                                            }.getType());

                            if (mapApiInfo.getItem()) {
                                mFocusText.setText(getResources().getText(R.string.cancel_focus_text));
                                mFocusImage.setVisibility(View.GONE);
                            } else {
                                mFocusText.setText(getResources().getText(R.string.focus_text));
                                mFocusImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取个人信息
     *
     * @param memberId
     */
    private void getMemberInfo(int memberId, final boolean isList) {
        // Both the cached body and the HTTP body go through the same parser. If both arrive, the
        // header is filled twice, and with isList true the list is reset and requested twice; the
        // generation check then drops the first list response.
        APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
        apiWeiboRequestHelper.getMemberInfo(this, memberId, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> info) {
                formatMemberInfoJSON(info.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }

            @Override
            public void onCacheSuccess(String msg) {
                formatMemberInfoJSON(msg);
            }

            private void formatMemberInfoJSON(String info) {
                // Nothing below runs unless ErrorCodeHelper reports the body as a success.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, info, false);
                if (isSuccess) {
                    APIResultInfo<MemberInfoSimple> mapApiInfo =
                            new Gson().fromJson(
                                    info,
                                    new TypeToken<APIResultInfo<MemberInfoSimple>>() {
                                    }.getType());

                    // The item is stored before its null check, so a success body without an item
                    // clears memberInfoSimple, which getURL and the follow actions read.
                    if (mapApiInfo != null) {
                        // 初始化UI
                        memberInfoSimple = mapApiInfo.getItem();
                        if (memberInfoSimple != null) {
                            if (memberInfoSimple.getHeadImg() != null) {
                                BitmapUtilHelper.getBitmapUtils(getBaseContext()).display(iv_icon, memberInfoSimple.getHeadImg());
                            }

                            // A gender of 1 selects man_sex_img. Any other value, including 0,
                            // selects women_sex_img.
                            if (memberInfoSimple.getGender() == 1) {
                                sex_img.setVisibility(View.VISIBLE);
                                sex_img.setImageResource(R.drawable.man_sex_img);
                            } else {
                                sex_img.setVisibility(View.VISIBLE);
                                sex_img.setImageResource(R.drawable.women_sex_img);
                            }

                            tv_name.setText(new MsgHelper(mActivity).getUserName(memberInfoSimple));
                            // Members always get the fixed ordinary-user label; only the manager
                            // path shows a verification description.
                            tv_v_desc.setText("普通用户");

                            // The counts are boxed; a null count leaves the previous text on
                            // screen.
                            if (memberInfoSimple.getFansCount() != null) {
                                tv_fans_count.setText(String.valueOf(memberInfoSimple.getFansCount()));
                            }
                            if (memberInfoSimple.getFollowCount() != null) {
                                tv_follow_count.setText(String.valueOf(memberInfoSimple.getFollowCount()));
                            }

                            // 加载背景图
                            iv_background_img.setImageResource(R.mipmap.ic_member_header);

                            // 是否关注
                            getCheckFocus();
                            // Follow and unfollow refresh with isList false, so the loaded
                            // messages and the current page are kept.
                            if (isList) {
                                resetRequest();
                                requestList();
                            }

                            // 是否本人
                            Boolean isMyself = new MsgHelper(mActivity).checkIsMyself(
                                    new UserBaseResult(WeiboConstants.USER_TYPE_MEMBER, memberInfoSimple, managerInfoSimple));
                            // On the member path a non-self profile shows the follow button again,
                            // while btn_talk is left as it was.
                            if (isMyself) {
                                btn_follow.setVisibility(View.GONE);
                                btn_talk.setVisibility(View.GONE);
                            } else {
                                btn_follow.setVisibility(View.VISIBLE);
                            }

                            // Called after each successful parse so that the title shows the
                            // latest name.
                            setToolBar();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取商家信息
     *
     * @param managerId
     */
    private void getManagerInfo(int managerId, final boolean isList) {
        APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
        // Mirrors getMemberInfo but parses a ManagerInfoSimple and fills the header from it.
        apiWeiboRequestHelper.getManagerInfo(this, managerId, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> info) {
                formatManagerInfoJSON(info.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }

            @Override
            public void onCacheSuccess(String msg) {
                formatManagerInfoJSON(msg);
            }

            private void formatManagerInfoJSON(String info) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, info, false);
                if (isSuccess) {
                    APIResultInfo<ManagerInfoSimple> mapApiInfo =
                            new Gson().fromJson(
                                    info,
                                    new TypeToken<APIResultInfo<ManagerInfoSimple>>() {
                                    }.getType());

                    if (mapApiInfo != null) {
                        // 初始化UI
                        managerInfoSimple = mapApiInfo.getItem();
                        if (managerInfoSimple != null) {
                            // The avatar comes from the shop's icon and needs both the shop info
                            // and its icon to be present.
                            if (managerInfoSimple.getShopInfo() != null && managerInfoSimple.getShopInfo().getIcon() != null) {
                                BitmapUtilHelper.getBitmapUtils(getBaseContext()).display(iv_icon, managerInfoSimple.getShopInfo().getIcon());
                            }

                            tv_name.setText(new MsgHelper(mActivity).getUserName(managerInfoSimple));

                            // With a description, the label is the shop name followed by the
                            // description. For example, shop name "A" and description "B" give the
                            // fixed prefix followed by "AB", and imgV is shown.
                            if (managerInfoSimple.getvDescription() != null) {
                                String vdesc = managerInfoSimple.getvDescription();
                                if (managerInfoSimple.getShopInfo() != null && managerInfoSimple.getShopInfo().getName() != null) {
                                    vdesc = managerInfoSimple.getShopInfo().getName() + vdesc;
                                }

                                tv_v_desc.setText("示例认证: " + vdesc);
                                imgV.setVisibility(View.VISIBLE);
                            } else {
                                imgV.setVisibility(View.GONE);
                                tv_v_desc.setText("普通用户");
                            }

                            // A null count leaves the previous text, as on the member path.
                            if (managerInfoSimple.getFansCount() != null) {
                                tv_fans_count.setText(String.valueOf(managerInfoSimple.getFansCount()));
                            }
                            if (managerInfoSimple.getFollowCount() != null) {
                                tv_follow_count.setText(String.valueOf(managerInfoSimple.getFollowCount()));
                            }

                            // 加载背景图
                            iv_background_img.setImageResource(R.mipmap.ic_manager_header);

                            // 是否关注
                            getCheckFocus();
                            if (isList) {
                                resetRequest();
                                requestList();
                            }

                            // 是否本人
                            Boolean isMyself = new MsgHelper(mActivity).checkIsMyself(
                                    new UserBaseResult(WeiboConstants.USER_TYPE_MANAGER, memberInfoSimple, managerInfoSimple));
                            // The manager path only hides the buttons for the signed-in user and
                            // never shows them again here.
                            if (isMyself) {
                                btn_follow.setVisibility(View.GONE);
                                btn_talk.setVisibility(View.GONE);
                            }

                            setToolBar();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the scrolling header-plus-list view, wires the load callbacks and looks up every
     * header view; it must run before any profile callback touches those views.
     */
    protected void initView() {
        mViewContainer = (LinearLayout) findViewById(R.id.ll_content);

        // mQRHhelper inflates activity_user_header with ll_count as its quick-return part and
        // supplies both the ListView and the pull-to-refresh wrapper used below.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
                R.layout.activity_user_header, R.id.ll_count);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mListView.setBackgroundResource(R.color.backgroundColor);

        // 获得到PullToRefreshListView对象
        // 设置上拉刷新/下拉加载监听
        mPullListView = mQRHhelper.getPullListView();
        // Only scroll loading is enabled; the pull gestures for refresh and load are switched off.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(false);

        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullUpToRefresh() {
                // Asks for the next page; formatJSON steps iPage back if that page fails or cannot
                // be parsed.
                iPage++;
                requestList();
            }

            @Override
            public void onPullDownToRefresh() {
                // The reset comes first so the request uses the first page and the new generation,
                // and responses already in flight are dropped.
                resetRequest();
                requestList();
            }
        });

        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        // The default avatar stays until a profile with an icon is parsed.
        iv_icon.setImageResource(R.mipmap.user_icon_default);
        imgV = (ImageView) view.findViewById(R.id.imgV);
        iv_background_img = (ImageView) view.findViewById(R.id.iv_background_img);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        sex_img = (ImageView) view.findViewById(R.id.sex_img);
        tv_v_desc = (TextView) view.findViewById(R.id.tv_v_desc);
        tv_follow_count = (TextView) view.findViewById(R.id.tv_follow_count);
        tv_fans_count = (TextView) view.findViewById(R.id.tv_fans_count);
        btn_follow = view.findViewById(R.id.ll_follow);
        btn_follow.setOnClickListener(this);
        btn_talk = view.findViewById(R.id.ll_talk);
        btn_talk.setOnClickListener(this);

        mFansLinear = (LinearLayout) view.findViewById(R.id.fans_linear);
        mFocusLinear = (LinearLayout) view.findViewById(R.id.focus_linear);
        mFansLinear.setOnClickListener(this);
        mFocusLinear.setOnClickListener(this);

        mFocusText = (TextView) view.findViewById(R.id.focus_text);
        mFocusImage = (ImageView) view.findViewById(R.id.focus_image);
        mToShop = (TextView) view.findViewById(R.id.to_shop);
        // 跳转到商店
        mToShop.setOnClickListener(this);
        // The shop link appears only when the page was opened for a manager.
        if (managerId > 0) {
            mToShop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_talk) {
            if(memberId>0){

            }else if(managerId>0){

            }
        } else if (id == R.id.ll_follow) {
            // The label decides the action, so the follow state must have been shown by
            // getCheckFocus. If the label matches neither string, a click does nothing.
            if (mFocusText.getText().equals(getResources().getText(R.string.focus_text))) {
                focusOn();
            } else if (mFocusText.getText().equals(getResources().getText(R.string.cancel_focus_text))) {
                cancelFocus();
            }
        } else if (id == R.id.fans_linear) {
            // The fans list is opened with type 1 and the following list with type 2. Both ids are
            // passed, and the one that is 0 shows which kind of user is viewed.
            Bundle bundle1 = new Bundle();
            bundle1.putInt("memberId", memberId);
            bundle1.putInt("managerId", managerId);
            bundle1.putInt("type", 1);
            ActivityStartHelper.startActivity(this, FocusListActivity.class, bundle1, null);
        } else if (id == R.id.focus_linear) {
            Bundle bundle2 = new Bundle();
            bundle2.putInt("memberId", memberId);
            bundle2.putInt("managerId", managerId);
            bundle2.putInt("type", 2);
            ActivityStartHelper.startActivity(this, FocusListActivity.class, bundle2, null);
        } else if (id == R.id.to_shop) {
            // The shopId from the extras comes first, then the loaded manager's shop id. If
            // neither is positive, nothing opens.
            int toShopId = shopId;
            if (toShopId <= 0 && managerInfoSimple != null && managerInfoSimple.getShopInfo() != null) {
                toShopId = managerInfoSimple.getShopInfo().getId();
            }
            if (toShopId > 0) {
                Bundle bundle3 = new Bundle();
                bundle3.putInt("shopId", toShopId);
                ActivityStartHelper.startActivity(this, ShopDetailsActivity.class, bundle3, null);
            }
        }
    }

    /**
     * Clears the merged list, the page and the adapter, and advances the generation so that
     * responses to earlier requests are ignored. The ListView keeps its current adapter until
     * formatJSON sets a new one.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
        mListGeneration++;
    }

    /**
     * Builds the message-list URL for the viewed user. The local memberId and managerId hide the
     * fields and hold the signed-in user's ids, or empty strings when those are null; the viewed
     * user's id goes into publishMemberId or publishManagerId.
     */
    private String getURL() {
        String url = "";
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);
        String memberId = weiboUserHelper.getMemberId() == null ? "" : "" + weiboUserHelper.getMemberId();
        String managerId = weiboUserHelper.getManagerId() == null ? "" : "" + weiboUserHelper.getManagerId();
        // The member profile wins when both are loaded. If neither is loaded, url stays empty and
        // only the paging query is returned.
        if (memberInfoSimple != null) {
            url =
                    String.format(
                            "https://m.mall.example/mall/api/v1/weibo/msg/list/new?memberId=%1$s&managerId=%2$s&publishMemberId=%3$s&publishManagerId=%4$s&tagId=%5$s&shopId=%6$s",
                            memberId,
                            managerId,
                            memberInfoSimple.getId(),
                            "",
                            "",
                            ""
                    );
        } else if (managerInfoSimple != null) {
            url =
                    String.format(
                            "https://m.mall.example/mall/api/v1/weibo/msg/list/new?memberId=%1$s&managerId=%2$s&publishMemberId=%3$s&publishManagerId=%4$s&tagId=%5$s&shopId=%6$s",
                            memberId,
                            managerId,
                            "",
                            managerInfoSimple.getId(),
                            "",
                            ""
                    );
        }

        // Appends the paging parameters with the right separator. With iPage 2 and iPageSize 20, a
        // URL that already has a query gains "&page=2&pagesize=20".
        if (url.contains("?")) {
            url += "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url += "?page=" + iPage + "&pagesize=" + iPageSize;
        }
        return url;
    }

    /**
     * 请求列表
     */
    private void requestList() {
        // 显示加载提示条
        showLoading();
        String url = getURL();
        // The generation at request time is captured so that the callbacks can tell whether a
        // reset has happened since.
        final int generation = mListGeneration;

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> info) {
                // 关闭加载提示条
                hideLoading();
                if (generation != mListGeneration) {
                    return;
                }
                mServerConnectionError = false;
                String result = info.result;
                formatJSON(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // 关闭加载提示条
                hideLoading();
                if (generation != mListGeneration) {
                    return;
                }

                // Recorded before formatJSON so that the no-more-data call on a later page
                // receives the error flag.
                mServerConnectionError = true;
                // A null body skips parsing, steps a later page back and still redraws whatever
                // messages are already held.
                formatJSON(null);
            }

            // loadFromHttpOnly is used here, and a cached body, if one is delivered, is not
            // parsed; it only closes the loading indicator.
            @Override
            public void onCacheSuccess(String msg) {
                // 关闭加载提示条
                hideLoading();
            }
        });
    }

    /**
     * 取消关注
     */
    private void cancelFocus() {
        // 首先判断是否登录，没有登录的话，跳转到登录界面去
        if (WeiboInitHelper.getInstance(mActivity).getWeiboHandler().checkLoginAndRedirect(mActivity)) {
            // 显示等待框
            showLoading();

            WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);

            // Branches the same way as getCheckFocus and needs the matching profile field to have
            // been loaded.
            if (memberId > 0) {
                APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
                try {
                    apiWeiboRequestHelper.unfollow(mActivity, memberInfoSimple.getId(), 0, new HttpPostOrPutCallback<String>() {
                        @Override
                        public void onHttpSuccess(ResponseInfo<String> info) {
                            hideLoading();

                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(UserActivity.this, info.result, true);
                            if (isSuccess) {
                                ToastHelper.showToastShort(UserActivity.this, "已取消关注");
                                // 刷新数据
                                getData(false);
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            hideLoading();
                        }
                    });
                } catch (Exception ex) {
                    // An exception while starting the request is logged and reported with a short
                    // toast.
                    ex.printStackTrace();
                    ToastHelper.showToastShort(this, "程序异常请重试");
                }
            } else if (managerId > 0) {
                APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
                try {
                    // Same request as the member branch, with the id in the manager position.
                    apiWeiboRequestHelper.unfollow(mActivity, 0, managerInfoSimple.getId(), new HttpPostOrPutCallback<String>() {
                        @Override
                        public void onHttpSuccess(ResponseInfo<String> info) {
                            hideLoading();

                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(UserActivity.this, info.result, true);
                            if (isSuccess) {
                                ToastHelper.showToastShort(UserActivity.this, "已取消关注");
                                // 刷新数据
                                getData(false);
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            hideLoading();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.showToastShort(this, "程序异常请重试");
                }
            }
        }
    }

    /**
     * 关注
     */
    private void focusOn() {
        // 首先判断是否登录，没有登录的话，跳转到登录界面去
        if (WeiboInitHelper.getInstance(mActivity).getWeiboHandler().checkLoginAndRedirect(mActivity)) {
            // 显示等待框
            showLoading();

            WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);

            // Mirrors cancelFocus but calls follow, and on success shows the followed toast before
            // refreshing the profile.
            if (memberId > 0) {
                APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
                try {
                    apiWeiboRequestHelper.follow(mActivity, memberInfoSimple.getId(), 0, new HttpPostOrPutCallback<String>() {
                        @Override
                        public void onHttpSuccess(ResponseInfo<String> info) {
                            hideLoading();

                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(UserActivity.this, info.result, true);
                            if (isSuccess) {
                                ToastHelper.showToastShort(UserActivity.this, "关注成功");
                                // 刷新数据
                                getData(false);
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            hideLoading();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.showToastShort(this, "程序异常请重试");
                }
            } else if (managerId > 0) {
                APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
                try {
                    // Same as the member branch, with the id in the manager position.
                    apiWeiboRequestHelper.follow(mActivity, 0, managerInfoSimple.getId(), new HttpPostOrPutCallback<String>() {
                        @Override
                        public void onHttpSuccess(ResponseInfo<String> info) {
                            hideLoading();

                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(UserActivity.this, info.result, true);
                            if (isSuccess) {
                                ToastHelper.showToastShort(UserActivity.this, "关注成功");
                                // 刷新数据
                                getData(false);
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            hideLoading();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastHelper.showToastShort(this, "程序异常请重试");
                }
            }
        }
    }

    /**
     * 格式化JSON
     *
     * @param mJSON
     */
    private void formatJSON(String mJSON) {
        // Cleared on every list response, whether success or failure, so the next refresh
        // broadcast is accepted again.
        isReceive = false;
        try {
            // 数据请求成功
            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<List<MsgInfoResult>> apiInfo =
                        gson.fromJson(
                                mJSON,
                                new TypeToken<APIResultInfo<List<MsgInfoResult>>>() {
                                }.getType());

                // If the body parses to null, this line throws, and the catch below steps a later
                // page back.
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());

                List<MsgInfoResult> list = apiInfo.getItems();
                if (list != null) {
                    // 合并数据
                    if (mInfoList == null) {
                        // The first non-null page becomes mInfoList itself, so later pages are
                        // appended to this same list object.
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }

                    // Reports only the page just received, not the merged list, and the outcome of
                    // that call is ignored.
                    APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
                    apiWeiboRequestHelper.msgVisit(list, new HttpPostOrPutCallback() {
                        @Override
                        public void onHttpSuccess(ResponseInfo responseInfo) {

                        }

                        @Override
                        public void onHttpFailure(HttpException e, String s) {

                        }
                    });
                }

                // A non-empty page switches the footer back to having more data. An empty later
                // page marks the end, while an empty first page leaves the footer as it was.
                if (list != null && list.size() > 0) {
                    // 每次数据加载完，必须重置mHasMoreData字段，
                    // 否则会影响下一次的正常加载。
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {
                    // 第二次加载或多次加载时，后台告诉我们没有更多数据了。
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }
            } else if (iPage > iPageDefault) {
                // A failed later page marks the end and steps back: if page 3 fails, iPage returns
                // to 2, so the next scroll asks for page 3 again.
                mPullListView.setHasMoreData(false, mServerConnectionError);
                iPage--;
            }

            // 说明有数据
            if (mInfoList != null && mInfoList.size() > 0) {
                // One adapter is built per reset around mInfoList. Later pages only notify it,
                // because they were appended to the same list.
                if (mAdapter == null) {
                    mAdapter = new MsgListAdapter(mActivity, mInfoList, apiHostInfo, true);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // 隐藏无数据View
                mQRHhelper.hideNoDataView();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (iPage > iPageDefault) {
                // Any failure while parsing or merging also steps a later page back so it can be
                // requested again.
                iPage--;
            }
        }
    }

    /**
     * 重新加载列表
     */
    @Override
    public void onTurn() {
        // A turn from the pull view reloads the list from the first page.
        resetRequest();
        requestList();
    }

    @Override
    protected void onDestroy() {
        // The receiver is released before the activity is torn down.
        unregisterReceiver();

        super.onDestroy();
    }

    /**
     * Handles two broadcast actions: an update that patches one message in place, and a refresh
     * that reloads the whole list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 更新局部数据源UI刷新
            if (action.equals("broadcast.msglist.update")) {
                try {
                    Bundle bundle = intent.getBundleExtra("data");
                    if (bundle != null) {
                        MsgInfoResult msgDetails = (MsgInfoResult) bundle.getSerializable("info");

                        if (mInfoList != null && msgDetails != null) {
                            for (int i = 0; i < mInfoList.size(); i++) {
                                // A null incoming id never matches, so the list is left unchanged.
                                if (msgDetails.getId() != null && msgDetails.getId().equals(mInfoList.get(i).getId())) {
                                    mInfoList.set(i, msgDetails);
                                    if (msgDetails.getStatus() == WeiboConstants.STATUS_DELETE) {
                                        mInfoList.remove(i);
                                    }
                                    // The loop stops at the first match, which also keeps the
                                    // index valid after a removal.
                                    break;
                                }
                            }
                        }

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        // When the list is missing or has become empty, for example after its last
                        // message was deleted, the whole list is reloaded from the first page.
                        if (mInfoList == null || mInfoList.size() == 0) {
                            resetRequest();
                            requestList();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // 刷新全部
            else if (action.equals("broadcast.msglist.refresh")) {
                // isReceive is cleared when the list response arrives, so refresh broadcasts that
                // come while a reload is running are ignored.
                if (!isReceive) {
                    // Set before the reload starts and cleared by formatJSON when the response
                    // arrives.
                    isReceive = true;
                    resetRequest();
                    requestList();
                }
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.msglist.update");
            filter.addAction("broadcast.msglist.refresh");
            // From Android 13 a receiver registered at runtime must declare whether it is
            // exported; it is registered as not exported so that other apps cannot send it these
            // actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(receiver, filter);
            }
        } catch (Exception ex) {
            // A failed registration is only logged, and the page then receives no list broadcasts.
            ex.printStackTrace();
        }
    }

    /**
     * 取消广播的注册
     */
    private void unregisterReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is swallowed here.
            mActivity.unregisterReceiver(receiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Set by the receiver while a full-refresh reload runs, and cleared when the list response
     * arrives.
     */
    boolean isReceive = false;
}
