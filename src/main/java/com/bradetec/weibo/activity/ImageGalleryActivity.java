/*
 * Shows a full-screen, swipeable gallery of images whose addresses arrive as one comma-separated
 * "urls" extra, with a counter showing the current position out of the total. onCreate parses the
 * extras into mImageUrlList, and GalleryAdapter reads that list to build one zoomable image view
 * per position, loading each image through BitmapUtils. A double tap switches the selected view
 * between its minimum and maximum zoom, and a tap on an image closes the screen. When the "change"
 * extra is true, a button broadcasts the "image_sn" extra and then closes the screen; with no
 * images the activity finishes at once.
 */
package com.bradetec.weibo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradetec.weibo.R;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.view.ImageGallery;
import com.bradetec.weibo.view.ImageViewForGallery;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity {

	private static final String TAG = "ImageGalleryActivity";
	private List<String> mImageUrlList = null;

	private ImageGallery mGallery;
	private GalleryAdapter mAdapter;
	private Boolean mChange = false;
	private String mImageSn;
	private TextView mCountTotal;
	private TextView mCountNow;
	private Button mBtnChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this runs first; any failure
		// is only logged so the gallery still opens.
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.weibo_picture_gallery);

		Intent intent = getIntent();
		if (intent != null) {
			try {

				String urls = intent.getStringExtra("urls");

				mChange = intent.getBooleanExtra("change", false);
				mImageSn = intent.getStringExtra("image_sn");

				mImageUrlList = new ArrayList<String>();
				// A missing "urls" extra makes split throw, and the catch leaves the list empty,
				// which leads to finish below. For example, "a.jpg,b.jpg" gives two entries, while
				// an empty string gives one empty entry.
				String[] urlArray = urls.split(",");
				for (int i = 0; i < urlArray.length; i++) {
					String url = urlArray[i];

					mImageUrlList.add(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mCountTotal = (TextView) findViewById(R.id.countTotal);
		mCountNow = (TextView) findViewById(R.id.countNow);
		mBtnChange = (Button) findViewById(R.id.btnChange);

		// mImageSn is captured by the listener for the broadcast; when no change was requested,
		// the button is hidden entirely.
		if (mChange) {
			mBtnChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent mIntent = new Intent("broadcast_set_picture");
					mIntent.putExtra("image_sn", mImageSn);
					sendBroadcast(mIntent);
					finish();
				}
			});
		} else {
			mBtnChange.setVisibility(View.GONE);
		}

		if (mImageUrlList != null && mImageUrlList.size() > 0) {

			mCountTotal.setText("" + mImageUrlList.size());

			mGallery = (ImageGallery) findViewById(R.id.pic_gallery);

			// Set the gallery layout.
			mGallery.setVerticalFadingEdgeEnabled(false);
			mGallery.setHorizontalFadingEdgeEnabled(false);
			mGallery.setDetector(new GestureDetector(this,
					new MySimpleGesture()));

			mAdapter = new GalleryAdapter(this);
			mGallery.setAdapter(mAdapter);
			mGallery.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					return false;
				}

			});

			mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int position, long id) {
					// Positions are zero-based, so index 0 shows "1"; with three images the label
					// runs from 1 to 3 beside mCountTotal.
					mCountNow.setText("" + (position + 1));

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});

		} else {
			finish();
		}

	}

	private class MySimpleGesture extends SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			View view = mGallery.getSelectedView();
			// Only this image view type can zoom; any other selected view, or null, is ignored,
			// but the double tap is still reported as handled.
			if (view instanceof ImageViewForGallery) {
				ImageViewForGallery imageViewForGallery = (ImageViewForGallery) view;
				// Any zoom above the minimum resets to the minimum, otherwise the view jumps to
				// the maximum, so repeated double taps alternate between the two.
				if (imageViewForGallery.getScale() > imageViewForGallery
						.getMiniZoom()) {
					imageViewForGallery.zoomTo(imageViewForGallery
							.getMiniZoom());
				} else {
					imageViewForGallery.zoomTo(imageViewForGallery.getMaxZoom());
				}
			}
			return true;
		}

		/**
		 * Confirmed single taps are reported as handled without any action here.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}
	}

	public class GalleryAdapter extends BaseAdapter {
		private Context context;
		private BitmapUtils mBitmapUtils;
		private ArrayList<ImageViewForGallery> imageViews = new ArrayList<ImageViewForGallery>();

		public GalleryAdapter(Context c) {
			context = c;
			mBitmapUtils = BitmapUtilHelper.getBitmapUtils(context);
		}

		public int getCount() {
			return mImageUrlList != null ? mImageUrlList.size() : 0;
		}

		public Object getItem(int position) {
			return mImageUrlList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new view is built on every call and convertView is never reused; each view fetches its
		 * own image through mBitmapUtils.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageViewForGallery view = new ImageViewForGallery(context);

			view.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			String item = mImageUrlList.get(position);

			// A null entry yields an empty view with no load attempt.
			if (item != null) {
				mBitmapUtils.display(view, item);
			}

			// The cast requires the adapter's context to be an Activity; here it is this activity,
			// so a tap on any image closes the gallery.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) context).finish();
				}

			});
			return view;
		}
	}

}
