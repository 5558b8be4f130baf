/*
 * Builds the About screen. It fills a version label from the package manager and a hotline label
 * from the stored mall info, and sets up the toolbar back button and an update-check button. Three
 * rows open in-app browser pages: each sets JS page parameters on BrowserJSHelper and then
 * launches a nested browser fragment with the static template URL. The phone row asks for
 * confirmation, requests CALL_PHONE through Acp, and then dials the hotline text. Resume and pause
 * report page start and end to the analytics agent under a fixed page name.
 */
package com.bradetec.kingmo.activity.old;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.UpdateHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.helper.ToastHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 更多关于界面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_phone,ll_xieyi,ll_jieshao,ll_team;
	private TextView tv_hotline_value;
	Button bt_updata;
	TextView tvVersion;
	/**
	 * Set at the end of onCreate; it is read only by the permission-denied toast, which can run
	 * only after a click, so it is always set by then.
	 */
	Context context;
	/**
	 * Created once in onCreate and handed to every update check, so repeated checks share one
	 * loading dialog.
	 */
	Dialog mLoadingDialog;
	boolean isIgnore = false;
	File file = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initVersion();
		ActivityTitleManager.getInstance().init(this);
		ActivityTitleManager.getInstance().setTitle(getString(R.string.more_about));
		
		mLoadingDialog = LoadingDialog.createLoadingDialog(this);

		initView();
		initUpdata();
		context = this;

		setToolBar();
	}
	
	private void initView() {
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_xieyi = (LinearLayout) findViewById(R.id.ll_xieyi);
		ll_jieshao = (LinearLayout) findViewById(R.id.ll_jieshao);
		tv_hotline_value = (TextView)findViewById(R.id.tv_hotline_value);
		ll_team = (LinearLayout) findViewById(R.id.ll_team);
		MallInfo mallInfo = MallHelper.getMall(this);
		// When the mall info or its properties are missing, the hotline keeps the layout's text,
		// and the phone dialog later dials whatever that text is.
		if(mallInfo!=null && mallInfo.getMallProperties()!= null){
			tv_hotline_value.setText(mallInfo.getMallProperties().getServiceHotline());
		}
		ll_jieshao.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_team.setOnClickListener(this);
		ll_xieyi.setOnClickListener(this);
	}

	/**
	 * 初始化更新按钮
	 */
	private void initUpdata(){
		bt_updata = (Button) findViewById(R.id.bt_updata);
		bt_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated fast taps are ignored; each accepted tap builds a new UpdateHelper that
				// runs the user-triggered check with the shared loading dialog.
				if (!FastClickUtil.isFastClick()){
					UpdateHelper updateHelper = new UpdateHelper(AboutActivity.this);
					updateHelper.checkUserClick(mLoadingDialog);
				}
			}
		});
	}

	/**
	 * 设置标题栏
	 */
	private void setToolBar() {
		// Passing null initialises the toolbar with no extra view; the left chevron only finishes
		// this activity.
		ToolBarManager.getInstance().init(this,null);
		ToolBarManager.getInstance().setTitle(getString(R.string.fragment_more_about));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same name, so time on this
		// page is counted per visit.
		MobclickAgent.onPageStart("AboutActivity");//统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutActivity");
		MobclickAgent.onPause(this);
	}
	/** 初始化版本号 */
	private void initVersion() {
		tvVersion = (TextView) findViewById(R.id.tv_version);
		String version = getVersionName();
		if (version != null && !version.equals("")) {
			tvVersion.setText("Android " + version + "版");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_jieshao:
			// Each browser row follows the same order: get the static template path or URL, set
			// the "jsParams" page parameters (page path and 5), then launch the nested browser
			// with that URL.
			TemplatePagesHelper tp = new TemplatePagesHelper(this);
			String url = tp.getLocalpathOrUrl_Static();
			BrowserJSHelper bjm = new BrowserJSHelper(this);
			bjm.setNormalPageParamter("jsParams", "Mall/about", 5);
			ActivityStartHelper.goActivityWhickNestBrowserfragment(this, null,
					url, true, false);
			break;
		case R.id.ll_team:
			TemplatePagesHelper tpTeam = new TemplatePagesHelper(this);
			final String urlTeam = tpTeam.getLocalpathOrUrl_Static();
			BrowserJSHelper bjmInfo = new BrowserJSHelper(this);
			bjmInfo.setNormalPageParamter("jsParams", "Team/Intro", 5);
			ActivityStartHelper.goActivityWhickNestBrowserfragment(this, null,
					urlTeam, true, false);
			break;
		case R.id.ll_xieyi:
			TemplatePagesHelper tpInfo = new TemplatePagesHelper(this);
			final String urlInfo = tpInfo.getLocalpathOrUrl_Static();
			BrowserJSHelper bjm2 = new BrowserJSHelper(this);
			bjm2.setNormalPageParamter("jsParams", "Service/policy", 5);
			ActivityStartHelper.goActivityWhickNestBrowserfragment(this, null,
					urlInfo, true, false);
			break;
		case R.id.ll_phone:
			// The number is taken from the label at click time and trimmed, so it reflects
			// whatever initView wrote there.
			final String phoneno = tv_hotline_value.getText().toString().trim();
			SweetAlertDialog sa =new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("拨打电话提示")
					.setContentText("是否拨打："+phoneno+"?")
					.showCancelButton(true)
					.setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}).setConfirmText("拨打").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// The confirm dialog closes before the permission request, so the
							// system prompt is not shown over it.
							sDialog.dismiss();
							//检查权限
							Acp.getInstance(AboutActivity.this).request(new AcpOptions.Builder()
											.setPermissions(Manifest.permission.CALL_PHONE)
											.build(), new AcpListener() {
										@Override
										public void onGranted() {
											// ACTION_CALL needs CALL_PHONE; a SecurityException,
											// for example if the permission is revoked in between,
											// is caught and logged instead of crashing.
											try {
												/**调用系统打电话功能**/
												Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneno));
												startActivity(intent);
											}catch (SecurityException e){
												e.printStackTrace();
											}
										}

										@Override
										public void onDenied(List<String> permissions) {
											ToastHelper.showToastShort(context,"权限获取失败");
										}
								});
						}
					});
			sa.show();
			break;
		default:break;
		}
	}
	
	/**获取版本号*/
	private String getVersionName() {
		// Returns "" when the package lookup fails, and otherwise the manifest versionName, which
		// can be null; initVersion handles both.
		PackageManager packageManager = getPackageManager();
		String versionName = ""; // 版本号
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
