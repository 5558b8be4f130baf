/*
 * Hosts a two-tab screen for camera capture and code scanning as an ActivityGroup that puts a
 * child activity's decor view into its container through the LocalActivityManager. onCreate
 * inflates the layout, wires the views and toolbar, loads the camera child and registers a
 * receiver that onDestroy unregisters. The shutter, retake and upload buttons only swap their
 * button rows and send broadcasts whose action names are defined in ZiZhuJiFenPhotographActivity.
 * This screen listens for BROADCAST_VIEW_REFRESH, which that activity sends after a successful
 * submission, to bring the shutter row back. The toolbar's right text opens ZiZhuJiFenListFragment
 * and the back icon finishes the screen.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ScanCodeActivity;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.StatusBarUtil;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.library.utils.FastClickUtil;

public class ZiZhuJiFenMainFragment extends ActivityGroup implements View.OnClickListener {

    private ImageView btnBack, image;
    //注册广播接收增刷新界面广播
    public static final String BROADCAST_VIEW_REFRESH = "view_refresh";


    private RelativeLayout container;
    private RelativeLayout mScan_code_rel, mTake_photo_rel, text_rel;
    //拍照
    private ImageView mTake_photo_btn;
    private RelativeLayout mTake_btn_rel, mTake_image_rl;
    private RelativeLayout mRemake_img, mUpload_img;

    //刷新状态

    private LinearLayout mScan_code_normal_ll, mScan_code_click_ll, mTake_photo_normal_ll, mTake_photo_click_ll;
    private TextView TypeName, mFunction_declaration;

    private TextView rigtText, titleText;
    private ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zizhu_main_view);
        StatusBarUtil.setTransparent(this);
        initView();
        // The receiver registered here is removed in onDestroy, so each instance registers it once
        // and unregisters it once.
        registerReceiver();
    }


    private void initView() {
        container = (RelativeLayout) findViewById(R.id.container);
        image = (ImageView) findViewById(R.id.image);
        mFunction_declaration = (TextView) findViewById(R.id.function_declaration);

        mScan_code_rel = (RelativeLayout) findViewById(R.id.scan_code_rel);
        mTake_photo_rel = (RelativeLayout) findViewById(R.id.take_photo_rel);
        mTake_photo_btn = (ImageView) findViewById(R.id.take_photo_btn);
        mScan_code_normal_ll = (LinearLayout) findViewById(R.id.scan_code_normal_ll);
        mScan_code_click_ll = (LinearLayout) findViewById(R.id.scan_code_click_ll);
        mTake_photo_normal_ll = (LinearLayout) findViewById(R.id.take_photo_normal_ll);
        mTake_photo_click_ll = (LinearLayout) findViewById(R.id.take_photo_click_ll);
        mTake_photo_rel = (RelativeLayout) findViewById(R.id.take_photo_rel);
        mTake_image_rl = (RelativeLayout) findViewById(R.id.take_image_rl);
        mRemake_img = (RelativeLayout) findViewById(R.id.remake_img);
        mUpload_img = (RelativeLayout) findViewById(R.id.upload_img);
        mTake_btn_rel = (RelativeLayout) findViewById(R.id.take_btn_rel);
        text_rel = (RelativeLayout) findViewById(R.id.text_rel);

        mScan_code_rel.setOnClickListener(this);
        mTake_photo_rel.setOnClickListener(this);
        mTake_photo_btn.setOnClickListener(this);
        mRemake_img.setOnClickListener(this);
        mUpload_img.setOnClickListener(this);
        text_rel.setOnClickListener(this);

        rigtText = (TextView) findViewById(R.id.toolbar_right_text);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        backImage = (ImageView) findViewById(R.id.toolbar_left_icon);
        setToolBar();
        // createView runs last because it fills container, which has to be looked up first.
        createView();


    }

    private void setToolBar() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        rigtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转 记录详情
                ActivityStartHelper.goActivityWhickNestSomefragment(ZiZhuJiFenMainFragment.this, ZiZhuJiFenListFragment.class, v);
            }
        });
    }


    //创建view
    private void createView() {
        container.removeAllViews();
        // Only the child's window decor view is shown here; the id Module1 is also used by the
        // take-photo tab, so both paths address the same child entry.
        container.addView(getLocalActivityManager().startActivity("Module1",
                new Intent(this, CameraActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());

    }


    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_VIEW_REFRESH);

        // The two arguments select Context.registerReceiver; the private no-argument method does
        // not call itself.
        registerReceiver(mBroadcastReceiver,
                intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground shows the shutter row and hides the retake/upload row,
        // dropping any review state that was pending.
        mTake_btn_rel.setVisibility(View.VISIBLE);
        mTake_image_rl.setVisibility(View.GONE);
    }

    private void unregisterReceiver() {
        // The argument selects Context.unregisterReceiver rather than the private no-argument
        // method.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast for FastClickUtil are dropped, so one tap sends at most one
        // broadcast or starts one child.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.text_rel:
                String url = new TemplatePagesHelper(this).getLocalpathOrUrl_Static();
                // The browser parameters are stored before the browser screen is started with the
                // template URL.
                new BrowserJSHelper(this).setNormalPageParamter("jsParams", "Credit/Help", 5);
                ActivityStartHelper.goActivityWhickNestBrowserfragment(this, null, url, true, false);
                break;
            case R.id.scan_code_rel:


                // Each tab has a normal and a selected layout, and the two tab branches set each
                // pair opposite to each other; selecting scan also hides the shutter button.
                mTake_photo_click_ll.setVisibility(View.GONE);
                mTake_photo_normal_ll.setVisibility(View.VISIBLE);

                mScan_code_normal_ll.setVisibility(View.GONE);
                mScan_code_click_ll.setVisibility(View.VISIBLE);

                mTake_photo_btn.setVisibility(View.GONE);
                container.removeAllViews();
                Intent intent = new Intent(this,
                        ScanCodeActivity.class);
                // The isZiZhu extra goes to the scan child, which runs under its own id, Module2,
                // so the camera entry under Module1 stays separate.
                intent.putExtra("isZiZhu", true);
                container.addView(getLocalActivityManager().startActivity("Module2",
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
                break;
            case R.id.take_photo_rel:


                mTake_photo_click_ll.setVisibility(View.VISIBLE);
                mTake_photo_normal_ll.setVisibility(View.GONE);

                mScan_code_normal_ll.setVisibility(View.VISIBLE);
                mScan_code_click_ll.setVisibility(View.GONE);

                // Returning to the camera tab shows the shutter button that the scan tab hid and
                // reloads the Module1 child.
                mTake_photo_btn.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(getLocalActivityManager().startActivity("Module1",
                        new Intent(this, CameraActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());

                break;
            case R.id.take_photo_btn:
                // The shutter swaps the button rows before broadcasting, so retake and upload are
                // offered while the receiving activity takes the picture.
                mTake_btn_rel.setVisibility(View.GONE);
                mTake_image_rl.setVisibility(View.VISIBLE);
                Intent intent1 = new Intent(
                        ZiZhuJiFenPhotographActivity.BROADCAST_TAKE_PHOTO);
                sendBroadcast(intent1);
                break;
            case R.id.remake_img:
                // Retake undoes that swap and asks the camera activity to restart its preview.
                mTake_btn_rel.setVisibility(View.VISIBLE);
                mTake_image_rl.setVisibility(View.GONE);

                Intent intent3 = new Intent(
                        ZiZhuJiFenPhotographActivity.BROADCAST_CAMERA_REFRESH);
                sendBroadcast(intent3);
                break;
            case R.id.upload_img:
                // Upload leaves the rows as they are; they reset only when BROADCAST_VIEW_REFRESH
                // arrives or the screen resumes.
                Intent intent2 = new Intent(
                        ZiZhuJiFenPhotographActivity.BROADCAST_CAMERA_IMAGE_UPLOAD);
                sendBroadcast(intent2);
                break;
            default:
                break;
        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents that match the registered filter arrive, and that filter has this one
            // action.
            if (intent.getAction().equals(BROADCAST_VIEW_REFRESH)) {
                mTake_btn_rel.setVisibility(View.VISIBLE);
                mTake_image_rl.setVisibility(View.GONE);
            }
        }
    };


}
