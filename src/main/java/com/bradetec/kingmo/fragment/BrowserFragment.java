/*
 * Hosts a web page screen: it reads its arguments, places a BrowserInnerFragment in the
 * browser_inner_content container, configures the shared ToolBarManager, and listens for five
 * in-app broadcasts that reload the page, set the title, show the share controls, upload a receipt
 * photo or call a page JavaScript function. onCreateView runs getParamters before initView and
 * setToolBar because both read mBundle and titleName. Receivers are registered on the host
 * activity in onCreateView and removed in onDestroy, and the cached "ListenFlag" is set to "1" and
 * then "0" over that same span. Photo results come back through onActivityResult into
 * ImageUploadHelper and are handed to the page as JavaScript calls.
 */
package com.bradetec.kingmo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.ACache;
import com.umeng.analytics.MobclickAgent;

public class BrowserFragment extends BaseFragment {

    /**
     * Target of every reload, share-button and JavaScript call; it stays null until initView runs,
     * which is why most receivers check it first.
     */
    private BrowserInnerFragment mBrowserInnerFragment;

    private FragmentActivity mActivity;
    private View mView;
    private Bundle mBundle;
    private String titleName = "";
    /**
     * Set once a broadcast title has been applied, so later title broadcasts are ignored; it is
     * never reset.
     */
    private boolean isLoad = false;
    private ImageUploadHelper mImageUploadHelper;

    // 刷新网页
    public static String BROADCAST_ACTION_NAME = "android.intent.action.BrowserFragment.RefreshReceiver";
    // 用于更新 Title
    public static String BROADCAST_ACTION_NAME_UPDATE_TITLE = "android.intent.action.BrowserFragment.UpdateTitleReceiver";
    // 显示分享按钮和右上角文字
    public static String BROADCAST_ACTION_NAME_BroserHandler = "android.intent.action.BrowserFragment.BroserHandlerReceiver";
    // 上传小票
    public static String BROADCAST_ACTION_NAME_UPLOAD_RECEIPTS = "android.intent.action.BrowserFragment.Upload_receipts";
    // 调用js方法
    public static String BROADCAST_CALL_JS = "android.intent.action.BrowserFragment.call.javaScript";
    /**
     * Uses the runtime class name, so a subclass reports its own page name to the MobclickAgent
     * page start and end calls.
     */
    private final String mPageName = getClass().getName();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
        mImageUploadHelper = new ImageUploadHelper(mActivity, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_browser, container, false);
        getParamters();
        initView();
        setToolBar();
        // Written before the receivers are registered and set back to "0" in onDestroy.
        ACache.get(mActivity).put("ListenFlag", "1");
        registerReceiver();
        return mView;
    }

    private void initView() {
        mBrowserInnerFragment = new BrowserInnerFragment();
        mBrowserInnerFragment.setArguments(mBundle);
        // Uses the activity's fragment manager rather than a child manager, and
        // commitAllowingStateLoss avoids an exception if the activity state is already saved, at
        // the cost of possibly losing this transaction on restore.
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.browser_inner_content, mBrowserInnerFragment).commitAllowingStateLoss();
    }

    private void setToolBar() {
        // With no arguments the toolbar is not initialised at all, so no title, back icon or
        // shadow change is applied.
        if (mBundle != null) {
            FragmentNestParamterInfo mFragmentNestParamterInfo = (FragmentNestParamterInfo) mBundle.getSerializable("info");
            ToolBarManager.getInstance().init(mActivity, mView);
            if (titleName != null) {
                ToolBarManager.getInstance().setTitle(titleName);
            }
            if (mFragmentNestParamterInfo != null) {
                if (mFragmentNestParamterInfo.getShowBackIcon()) {
                    ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The back icon finishes the whole host activity, not just this
                            // fragment.
                            mActivity.finish();
                        }
                    });
                }
            }
            ToolBarManager.getInstance().hideShadow();
        }
    }

    private void getParamters() {
        if (getArguments() != null) {
            mBundle = getArguments();
            BrowserParamterInfo mBrowserParamterInfo = (BrowserParamterInfo) mBundle.getSerializable("browser_info");
            if (mBrowserParamterInfo != null) {
                titleName = mBrowserParamterInfo.getTitle();
                // getShowHighLight returns a Boolean that may be null, so it is checked before
                // unboxing to avoid a NullPointerException.
                if (mBrowserParamterInfo.getShowHighLight() != null && mBrowserParamterInfo.getShowHighLight()) {
                    startHignlight();
                }
            }
        }
    }

    //开启高亮显示
    private void startHignlight() {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // screenBrightness takes 0 to 1, so 200/255 gives about 0.78, applied to this window only.
        lp.screenBrightness = 200 / 255f;
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ACache.get(mActivity).put("ListenFlag", "0");
        // Assumes onCreateView registered all receivers; see unregisterReceiver.
        unregisterReceiver();
    }

    private void updateTitle(String title) {
        if (mBrowserInnerFragment != null) {
            // Only the first title broadcast reaches the toolbar; a second one with a different
            // title still leaves the first shown.
            if (!isLoad) {
                ToolBarManager.getInstance().init(mActivity, mView);
                ToolBarManager.getInstance().setTitle(title);
            }
            isLoad = true;
        }
    }

    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // No null check is needed in practice because this receiver is only registered after
            // initView has created the inner fragment.
            mBrowserInnerFragment.reload();
        }
    }

    public class UpdateTitleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            updateTitle(title);
        }
    }

    public class BroserHandlerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBrowserInnerFragment != null) {
                mBrowserInnerFragment.showShareButton();
                mBrowserInnerFragment.showShowTopRightText();
            }
        }
    }


    public class UploadReceipts extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // The callback runs only when the helper reports an upload end; a null imgURL means
            // nothing is sent to the page.
            mImageUploadHelper.showPhotoDialog(new ImageUploadHelper.UploadEndCallback() {
                @Override
                public void uploadEnd(String imgURL, Bitmap bitmap) {
                    if (imgURL != null) {
                        String callBack = intent.getStringExtra("callBack");
                        String type = intent.getStringExtra("type");
                        // For callBack "onUpload", type "receipt" and imgURL "img.jpg" this builds
                        // onUpload("receipt","img.jpg"), with both arguments quoted as strings.
                        String js = callBack + "(\"" + type + "\",\"" + imgURL + "\")";
                        mBrowserInnerFragment.loadJavascript(js);
                    }
                }
            }, 600);
        }
    }

    public class CallJavascriptReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBrowserInnerFragment != null) {
                String func = intent.getStringExtra("jsFunction");
                String qr = intent.getStringExtra("qr");
                if (func != null && qr != null) {
                    // qr is inserted unquoted, so it must already be a valid JavaScript argument;
                    // func "scan" with qr "'123'" gives scan('123').
                    String js = func + "(" + qr + ")";
                    mBrowserInnerFragment.loadJavascript(js);
                }
            }
        }
    }


    private CallJavascriptReceiver receiver4;

    private RefreshReceiver receiver;

    private UpdateTitleReceiver receiver2;

    private BroserHandlerReceiver receiver3;

    private UploadReceipts receiver5;


    private void registerReceiver() {
        // Only the first receiver is checked as the sign of an earlier registration, which covers
        // onCreateView running again for a recreated view before onDestroy.
        if (receiver != null) {
            unregisterReceiver();
        }
        // 更新网页内容
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_NAME);
        registerNotExported(receiver, filter);

        // 更新 title
        receiver2 = new UpdateTitleReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(BROADCAST_ACTION_NAME_UPDATE_TITLE);
        registerNotExported(receiver2, filter2);

        // 显示分享按钮
        receiver3 = new BroserHandlerReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(BROADCAST_ACTION_NAME_BroserHandler);
        registerNotExported(receiver3, filter3);
        // 调用javascript方法,传递一个二维码或系列号
        receiver4 = new CallJavascriptReceiver();
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(BROADCAST_CALL_JS);
        registerNotExported(receiver4, filter4);

        // 上传小票照片
        receiver5 = new UploadReceipts();
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction(BROADCAST_ACTION_NAME_UPLOAD_RECEIPTS);
        registerNotExported(receiver5, filter5);
    }

    private void registerNotExported(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // From API 33 (TIRAMISU) the RECEIVER_NOT_EXPORTED flag keeps other apps from delivering
        // these actions; older versions register without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(broadcastReceiver, intentFilter);
        }
    }


    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must only run after all five were registered by registerReceiver.
     */
    private void unregisterReceiver() {
        mActivity.unregisterReceiver(receiver);
        mActivity.unregisterReceiver(receiver2);
        mActivity.unregisterReceiver(receiver3);
        mActivity.unregisterReceiver(receiver4);
        mActivity.unregisterReceiver(receiver5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on after the default handling, so the helper is left to
        // pick out the results of the photo dialog it opened.
        mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);

    }
}
