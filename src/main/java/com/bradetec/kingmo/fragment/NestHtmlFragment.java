/*
 * Shows an HTML text, fetched by type and subtype, in a WebView, with a refresh view shown when
 * nothing usable comes back. onAttach builds the API helper. onCreateView then reads the
 * arguments, sets up the toolbar, wires the refresh view and starts the fetch. Tapping the refresh
 * view simply fetches again. A title from the response replaces the one passed in the arguments.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AppTextInfo;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;

import org.apache.commons.lang3.StringUtils;

public class NestHtmlFragment extends Fragment {

	private View mView;
	private LayoutInflater mLayoutInflater;
	private FragmentActivity mActivity;
	private String mType;
	private String mSubType;

	private ApiGetHelper mApiGetHelper;

	/** html文本显示控件 */
	private WebView wv_html;
	private View v_refresh;

	private String mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_nest_html, container, false);
		mLayoutInflater = inflater;

		// getParamater must come first because setToolBar reads mTitle and initData sends mType
		// and mSubType.
		getParamater();
		setToolBar();
		initView();
		initData();
		return mView;
	}

	private void initView() {
		wv_html = (WebView) mView.findViewById(R.id.wv_html);
		v_refresh = mView.findViewById(R.id.v_refresh);
		v_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}

	private void initData() {
		mApiGetHelper.getAppText(mType, mSubType, new ApiGetResultCallback() {

			@Override
			public void onResult(Object object) {
				// Stays true unless the response has an item with non-empty text. A null result, a
				// missing item or empty text all show the refresh view instead of the WebView.
				boolean showRefresh = true;
				if (object != null) {
					APIResultInfo<AppTextInfo> apiResult = (APIResultInfo<AppTextInfo>) object;
					AppTextInfo appTextInfo = apiResult.getItem();
					if (appTextInfo != null) {
						String title = appTextInfo.getTitle();
						if (StringUtils.isNotEmpty(title)) {
							// The toolbar is set up again before the server title is applied, and
							// that title overrides the argument title. An empty server title keeps
							// the current one.
							ToolBarManager.getInstance().init(mActivity, mView);
							ToolBarManager.getInstance().setTitle(title);
						}

						String html = appTextInfo.getText();
						if (StringUtils.isNotEmpty(html)) {
							v_refresh.setVisibility(View.GONE);
							wv_html.setVisibility(View.VISIBLE);
							showRefresh = false;
							wv_html.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
							wv_html.getSettings().setJavaScriptEnabled(true);
							wv_html.setWebChromeClient(new WebChromeClient());

							DisplayMetrics dm = getResources().getDisplayMetrics();
							// The default zoom follows screen density: high density gets FAR,
							// medium gets MEDIUM, and every other density, including extra-high,
							// gets CLOSE.
							int scale = dm.densityDpi;
							if (scale == DisplayMetrics.DENSITY_HIGH) {// 高分辨率
								wv_html.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
							} else if (scale == DisplayMetrics.DENSITY_MEDIUM) {// 中分辨率
								wv_html.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
							} else {// 其他分辨率
								wv_html.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
							}
						}
					}
				}
				if (showRefresh) {
					wv_html.setVisibility(View.GONE);
					v_refresh.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		mApiGetHelper = new ApiGetHelper(mActivity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void getParamater() {
		try {
			// The values sit in a nested Bundle under "bundle", not directly in the arguments. A
			// missing type or subtype finishes the activity, but the rest of onCreateView still
			// runs. Without any arguments, the fetch goes out with null keys.
			if (getArguments() != null) {
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					mTitle = bundle.getString("title");
					mType = bundle.getString("type");
					mSubType = bundle.getString("subtype");
				}

				if (StringUtils.isEmpty(mType) || StringUtils.isEmpty(mSubType)) {
					mActivity.finish();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		// The title is set only when it is non-empty; initData may replace it later with the
		// server's title.
		if (StringUtils.isNotEmpty(mTitle)) {
			ToolBarManager.getInstance().setTitle(mTitle);
		}
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

}
