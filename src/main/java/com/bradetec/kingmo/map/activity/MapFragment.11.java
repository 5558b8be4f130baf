package com.bradetec.kingmo.map.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.callback.ISVGCallback;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.svg.SVG;

public class MapFragment extends BaseFragment implements View.OnClickListener {
	private float mScale = 1.0f / mDefaultScaleMiniumCount;
	private float mScaleDefault = mScale;// 最小显示尺寸
	private Boolean bIsFirst = true;

	private Boolean bIsNaving = false;// 是否正在导航
	private Boolean bIsFirstNavigationActive;// 是否是第一次导航

	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private int mOffsetX = 0;// 地图偏移X
	private int mOffsetY = 0;// 地图偏移Y

	private int mOffsetXPre = 0;// 上一次的地图偏移X
	private int mOffsetYPre = 0;// 上一次的地图偏移Y

	private float mClickPointX = 0;// 当前点击的点X
	private float mClickPointY = 0;// 当前点击的点Y
	private float mClickPointXTemp = 0;// 当前点击的点X,临时
	private float mClickPointYTemp = 0;// 当前点击的点Y,临时
	private float mNavigationActivePointPreX;// 上一次导航路径点X
	private float mNavigationActivePointPreY;// 上一次导航路径点Y
	private String mClickObjectID = null;// 当前点击的物体ID
	private String mClickObjectIDScroll = null;// 滚动到中心点的点击的物体ID

	public class SVGCallback implements ISVGCallback {

		@Override
		public void finishNaving() {
			bIsNaving = false;

			mHandler.sendEmptyMessage(8);
		}

		@Override
		public void changeOffset(float offsetx, float offsety) {
			// Keep the previous offset before overwriting it.
			mOffsetXPre = mOffsetX;
			mOffsetYPre = mOffsetY;
			// Divides by the current scale, unlike addOffset, which adds raw values: offsetx 100
			// at mScale 0.5 gives mOffsetX 200. The int cast drops the fraction.
			mOffsetX = (int) (offsetx / mScale);
			mOffsetY = (int) (offsety / mScale);
			L.i("MapActivity", "changeOffset,mOffsetX:" + mOffsetX + ",mOffsetY:" + mOffsetY);
		}

		@Override
		public void addOffset(float offsetx, float offsety) {
			mOffsetXPre = mOffsetX;
			mOffsetYPre = mOffsetY;
			mOffsetX += (int) offsetx;
			mOffsetY += (int) offsety;
			L.i("MapActivity", "addOffset,mOffsetX:" + mOffsetX + ",mOffsetY:" + mOffsetY);
		}

		@Override
		public void adjustDefaultScale() {
			if (false == bIsFirst) {
			}
		}

		@Override
		public void onClickID(final SVGModelInfo model) {
			// Click messages are only posted when MAP_PARKING_TYPE is not 12.
			if (MAP_PARKING_TYPE != 12) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mHandler.sendMessage(msg);
				mClickObjectID = model.getId();
				L.i("MapActivity", "onclickid");
			}

		}

		@Override
		public void onClickParkingNull(final SVGModelInfo model) {
			Message msg = new Message();
			msg.what = 10;
			msg.obj = model;
			mHandler.sendMessage(msg);
			mClickObjectID = model.getId();
		}

		@Override
		public void onClickParkingNotNull(final SVGModelInfo model) {
			Message msg = new Message();
			msg.what = 9;
			msg.obj = model;
			mHandler.sendMessage(msg);
			mClickObjectID = model.getId();
		}

		@Override
		public void onClickParkingNotMine(final SVGModelInfo model) {
			Message msg = new Message();
			msg.what = 11;
			msg.obj = model;
			mHandler.sendMessage(msg);
			mClickObjectID = model.getId();
		}

		@Override
		public void onClickWhitespace() {
			mHandler.sendEmptyMessage(1);
			mClickPointXTemp = 0;
			mClickPointYTemp = 0;
			L.i("MapActivity", "onclickwhitespace");
		}

		@Override
		public void cantSelectObject(String objID) {
			mClickPointX = 0;
			mClickPointY = 0;
		}

		@Override
		public void svgend(SVG svg) {
		}

		@Override
		public void scrollToSelectShop(  float x,float y) {
			mScrollToShopSelectedIdFirst = false;
			// A zero in either coordinate is treated as no target. The first-scroll flag is
			// already cleared by then.
			if (x == 0 || y == 0) {
				return;
			}
			scrollToPoint(x, y);
		}

		@Override
		public void scrollToClick(SVGModelInfo svgModelInfo) {
			Boolean bIsChange = false;
			// A null mClickObjectID also counts as a change, since equals(null) is false.
			if (null == mClickObjectIDScroll) {
				bIsChange = true;
			} else if (false == mClickObjectIDScroll.equals(mClickObjectID)) {
				bIsChange = true;
			}

			// Recentre only when the clicked object differs from the last one scrolled to and the
			// map is zoomed in past its minimum scale. For example, a 1080-wide surface and a
			// click at x 740 lower mOffsetX by 740 - 540 = 200.
			if (bIsChange && mScale > mScaleDefault) {
				// A zero in either temporary click coordinate means no pending click, as a
				// whitespace click resets both.
				if (mClickPointXTemp != 0 && mClickPointYTemp != 0) {
					L.i("MapActivity", "mClickPointXTemp:" + mClickPointXTemp);
					L.i("MapActivity", "mClickPointYTemp:" + mClickPointYTemp);
					mOffsetX -= (int) (mClickPointXTemp - mSurfaceWidth / 2);
					mOffsetY -= (int) (mClickPointYTemp - mSurfaceHeight / 2);
					mClickPointXTemp = 0;
					mClickPointYTemp = 0;
				}
				mClickObjectIDScroll = svgModelInfo.getId();
			}
		}

		@Override
		public void setIsFirstNavigationActive(Boolean bIsFirstNavigationActive) {
			MapFragment.this.bIsFirstNavigationActive = bIsFirstNavigationActive;
		}

		@Override
		public void setNavigationActivePointPre(
				float mNavigationActivePointPreX,
				float mNavigationActivePointPreY) {
			MapFragment.this.mNavigationActivePointPreX = mNavigationActivePointPreX;
			MapFragment.this.mNavigationActivePointPreY = mNavigationActivePointPreY;
		}

	}

	private int MAP_PARKING_TYPE = 21;
	
	private Handler mHandler;
	private Boolean mScrollToShopSelectedIdFirst;
}
