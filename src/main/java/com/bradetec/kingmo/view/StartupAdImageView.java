/*
 * Inflates a startup-ad layout into this LinearLayout and fills its top area with an image: one
 * loaded from a URL, a bundled default, or a given resource. Every constructor stores the context
 * and calls initView, and the show methods depend on the child views it caches. A tap on the top
 * area either opens the ad link through JSONTools or asks the callback to skip. Local resources go
 * through setImageResource, which shrinks images larger than the screen before showing them.
 */
package com.bradetec.kingmo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.helper.AdStartupHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

public class StartupAdImageView extends LinearLayout{

    private Context context;
    private ViewGroup mAdLayout;
    private RelativeLayout mAdLayoutTop,mAdLayoutBottom;
    private ImageView mImageViewTop;
	private Handler hanlder;
	private final String TAG = "StartupAdImageView";

	public StartupAdImageView(Context context) {
		super(context);
		this.context = context;

		initView();
	}

	public StartupAdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView();
	}

	@SuppressLint("NewApi")
	public StartupAdImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initView();
	}

	private void initView() {
        Log.i(TAG, "initView");
		// Inflated with no parent, so the layout root's own layout_ attributes are dropped and
		// addView gives it this LinearLayout's default parameters.
		mAdLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_start_ad, null);
        addView(mAdLayout);
        
        mAdLayoutTop = (RelativeLayout) mAdLayout.findViewById(R.id.rl_start_up);
        mAdLayoutBottom = (RelativeLayout) mAdLayout.findViewById(R.id.rl_start_bottom);
        mImageViewTop = (ImageView) mAdLayout.findViewById(R.id.iv_start_up);

	}


	public void showTopView(String imageUrl, final String url, final APIHostInfo apiHostInfo, final AdStartupHelper.StartAdCallback adcallback) {

		mAdLayoutTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link opens only when url is non-empty and host info is present; otherwise a
				// tap counts as a skip, so adcallback must be non-null in that case.
				if(url!=null&&!url.equals("")&& apiHostInfo !=null){
					JSONTools.openAdURL(StartupAdImageView.this.context, url, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), true);
				}else{
					adcallback.skipImage();
				}
			}
		});

		BitmapShowHelper.showNoFailicon(context, mImageViewTop, imageUrl);
	}

	public void showDefaultView(final AdStartupHelper.StartAdCallback adcallback) {
		mAdLayoutTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adcallback.skipImage();
			}
		});

		// Goes through the downsampling decoder below rather than ImageView's own resource
		// loading.
		setImageResource(mImageViewTop,R.mipmap.ic_startup_default);

	}

	public void showSkipButton(AdStartupHelper.StartAdCallback adcallback) {

	}

	public void hideBottomView() {
		// findViewById returns null if the inflated layout has no rl_start_bottom, which makes
		// this a no-op.
		if (mAdLayoutBottom==null)
			return;

		mAdLayoutBottom.setVisibility(View.GONE);
	}



	/**
	 * Creates a new full-size ImageView and adds it to the top area after its existing children
	 * instead of reusing mImageViewTop, so each call stacks another view.
	 */
	public void showTopView(int resId) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		setImageResource(iv,resId);

		mAdLayoutTop.addView(iv);
	}

	/**
	 * Decodes in two passes: first only the size, then the pixels at a sample size chosen from the
	 * screen. Example: a 2160x3840 image on a 1080x1920 screen gives both ratios 2, so it decodes
	 * at 1080x1920. A 1500x2000 image gives ratios 1.04 and 1.39, which both round to 1, so there
	 * is no reduction.
	 */
	private void setImageResource(ImageView iv, 	int resid)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// In this mode only outWidth and outHeight are filled; no pixel memory is allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resid, opts);
		int heightBefore = opts.outHeight;
		int widthBefore = opts.outWidth;

		ScreenUtils su = new ScreenUtils(context);
		int heightWindow = (int) su.getScreenHeight();
		int widthWindow = (int) su.getScreenWidth();

		int inSampleSize = 1;

		if (heightBefore > heightWindow || widthBefore > widthWindow)
		{
			int heightRatio = Math.round((float) heightBefore
					/ (float) heightWindow);
			int widthRatio = Math.round((float) widthBefore
					/ (float) widthWindow);

			// Taking the smaller ratio keeps the less oversized side close to the screen's size
			// instead of shrinking it below.
			if (heightRatio < widthRatio)
			{
				inSampleSize = heightRatio;
			}
			else
			{
				inSampleSize = widthRatio;
			}
		}

		// A fresh Options object, so inJustDecodeBounds from the first pass does not carry over
		// and return no bitmap.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		opts.inPreferredConfig = Bitmap.Config.RGB_565; // 这里我们降低图片的色彩信息，优化内存
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		InputStream is = getResources().openRawResource(resid);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.w(TAG, "close resource stream", e);
			}
		}
		// If decoding failed, bm is null and the view is left with no image.
		iv.setImageBitmap(bm);
	}
}
