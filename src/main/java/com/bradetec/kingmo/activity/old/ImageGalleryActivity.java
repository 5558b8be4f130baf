/*
 * Shows a swipeable, full-screen gallery of images whose URLs arrive as one comma-separated "urls"
 * intent extra, and closes at once if that yields no URLs. onCreate splits the string into
 * mImageUrlList, which GalleryAdapter then reads both to count items and to load each one into a
 * zoomable view through xUtils BitmapUtils. A gesture detector attached to the gallery toggles the
 * zoom of the selected image on double tap, and the selection listener keeps a 1-based position
 * counter next to the total. With the "change" extra set, a button broadcasts the "image_key"
 * extra and closes the screen.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradetec.kingmo.R;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.kingmo.view.ImageGallery;
import com.bradetec.kingmo.view.ImageViewForGallery;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity {

	private final static String TAG="ImageGalleryActivity";

	private ImageGallery mGallery;
	private List<String> mImageUrlList=null;
	private GalleryAdapter mAdapter;
	private TextView mCountTotal;//全部张数
	private TextView mCountNow;//当前张数
	private Button mBtnChange;//修改图片
	/**
	 * Set from the "change" extra; when false the change button is hidden instead of wired.
	 */
	private Boolean mChange=false;
	private String mImageSn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_gallery);
		Intent intent = getIntent();
		if(intent!=null){
			try{
				// A missing "urls" extra makes split throw; the catch leaves mImageUrlList empty,
				// so the screen finishes below.
				String urls = intent.getStringExtra("urls");
				mChange=intent.getBooleanExtra("change",false);
				mImageSn=intent.getStringExtra("image_key");
				mImageUrlList = new ArrayList<String>();
				// For example "a.jpg,b.jpg" gives two entries and a total of "2".
				String[] sourceStrArray = urls.split(",");
				for (int i = 0; i < sourceStrArray.length; i++) {
					String url=sourceStrArray[i];
					mImageUrlList.add(url);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		mCountTotal=(TextView)findViewById(R.id.countTotal);
		mCountNow=(TextView)findViewById(R.id.countNow);
		mBtnChange=(Button)findViewById(R.id.btnChange);
		if(mChange){
			mBtnChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Other components listening for this action get the image key; the screen
					// closes right after sending.
					Intent mIntent = new Intent("broadcast_set_picture");
					mIntent.putExtra("image_key", mImageSn);
					sendBroadcast(mIntent);
					finish();
				}
			});
		}else{
			mBtnChange.setVisibility(View.GONE);
		}
		if(mImageUrlList!=null&&mImageUrlList.size()>0){
			mCountTotal.setText(""+mImageUrlList.size());
			mGallery = (ImageGallery) findViewById(R.id.pic_gallery);
			mGallery.setVerticalFadingEdgeEnabled(false);
			mGallery.setHorizontalFadingEdgeEnabled(false);

			// Gestures go through this detector, so double-tap zoom reaches the currently selected
			// image view.
			mGallery.setDetector(new GestureDetector(this, new MySimpleGesture()));

			mAdapter = new GalleryAdapter(this);
			mGallery.setAdapter(mAdapter);
			mGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
						long id) {
					return false;
				}
			});

			mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position,
						long id)
				{

					// Positions are 0-based, so the first image shows as "1".
					mCountNow.setText(""+(position+1));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
		}else{
			finish();
		}
	}

	/**
	 * Reads the activity's mImageUrlList directly, so the list must be filled before the adapter
	 * is set.
	 */
	public class GalleryAdapter extends BaseAdapter {

		public GalleryAdapter(Context context) {
			this.context=context;
			mBitmapUtils=BitmapUtilHelper.getBitmapUtils(context);
		}


		@Override
		public int getCount() {
			return mImageUrlList != null ? mImageUrlList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mImageUrlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		private ArrayList<ImageViewForGallery> imageViews = new ArrayList<ImageViewForGallery>();
		private BitmapUtils mBitmapUtils;
		private Context context;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built for every position rather than reusing convertView.
			ImageViewForGallery view = new ImageViewForGallery(context);
			view.setLayoutParams(new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			String item = mImageUrlList.get(position);
			if(item!=null){
				// Loads the image at this URL into the view.
				mBitmapUtils.display(view, item);
			}

			// A tap on any image closes the gallery.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity) context).finish();
				}
			});

			return view;
		}
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent e) {
			final View view = mGallery.getSelectedView();
			if (view instanceof ImageViewForGallery) {
				ImageViewForGallery imageView = (ImageViewForGallery) view;

				// Toggles the zoom: an image zoomed beyond its minimum returns to it, otherwise it
				// goes to the maximum.
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Returning true reports the single tap as handled to the detector.
			return true;
		}

	}
}
