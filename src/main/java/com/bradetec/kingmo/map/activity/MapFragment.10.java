package com.bradetec.kingmo.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.callback.ITouchCallback;
import com.bradetec.kingmo.map.callback.ReloadCallback;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.svg.SVG;
import com.bradetec.kingmo.map.svg.SVGBuilder;
import com.bradetec.kingmo.map.svg.SVGCoverHandler;
import com.bradetec.kingmo.map.svg.SVGHelper;
import java.util.List;

public class MapFragment extends BaseFragment implements View.OnClickListener {
    private static SVG svg = null;
    private Activity mActivity;
    private LocationThread mLocThread;
    private MapThread mMapThread;
    private float mNavigationActivePointPreX;
    private float mNavigationActivePointPreY;
    private int mSurfaceHeight;
    private SurfaceHolder mSurfaceHolder;
    private int mSurfaceWidth;
    private int mWindowHeight;
    private int mWindowWidth;
    private boolean isShowSelf = false;
    private float mDefaultScaleMiniumCount = 1.0F;
    private float mScale = 1 / mDefaultScaleMiniumCount;
    private float mScalePre = mScale;
    private Boolean bThreadFlag = true;
    private Canvas canvas = null;
    private Boolean bIsFirst = true;
    private Boolean bIsFirstLoading = true;
    private Boolean bIsClick = false;
    private Boolean bIsLocating = false;
    private Boolean bIsNaving = false;
    private Boolean bIsParkingPoint = false;//查询空车位和查看我的车标志（红绿车标志）
    private Boolean bIsShopSelected = false;
    private Boolean bRedraw = true;
    private Boolean isChild = false;
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private int mOffsetXPre = 0;
    private int mOffsetYPre = 0;
    private int mOffsetXDrag = 0;
    private int mOffsetYDrag = 0;
    private float mZoomPointX = 0;
    private float mZoomPointY = 0;
    private float mClickPointX = 0;
    private float mClickPointY = 0;
    private float mClickPointXTemp = 0;
    private float mClickPointYTemp = 0;
    private LocationBean mLocationBean = null;
    private LocationBean mChildLocationBean = null;
    private List<CoordinateBean> mListCoord = null;
    private float mCenterPointX = 0.0f, mCenterPointY = 0.0f, mCenterPointSVGX = 0.0f, mCenterPointSVGY = 0.0f;
    private String checkIconStr = "";
    private int mMapInfo_Floorid = 1;
    private String mMapInfo_FilePath = "";
    private Boolean mMapInfo_isAssetFile = true;
    private int MAP_TYPE = 1, MAP_PARKING_TYPE = 21;
    private NaviPointBean mNaviPointBean = null;
    private String ID_END;
    private float mRotateAngle = 0.0f;
    private List<Long> mListParkingNull = null;//存放空车位id的
    private long mParkingMineID;
    private long mParkingNullSelectId;
    private long mParkingNotNullSelectId;
    private long mShopSelectedId;
    private String mShopSelectedAddress;
    private Boolean mScrollToShopSelectedIdFirst;
    private long mParkingMineIDTemp;
    private Boolean bIsFirstLocationError;
    private Boolean bIsFirstChildLocationError;
    private Boolean bIsFirstNavigationError;
    private Boolean bIsFirstNavigationActive;
    private Boolean bIsTouchEnd;
    private float mClickShopX, mClickShopY;
    private Handler mHandler;

    /**
     * Surface callbacks drive the render lifecycle: creation starts both worker threads and
     * destruction stops them through bThreadFlag.
     */
    class MapView extends SurfaceView implements SurfaceHolder.Callback {
        public MapView(Context context) {
            super(context);
            mSurfaceHolder = this.getHolder();
            mSurfaceHolder.addCallback(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
            // The surface size is recorded only while bIsFirst is set, so later size changes leave
            // mSurfaceWidth and mSurfaceHeight as they were.
            if (bIsFirst) {
                mSurfaceHeight = height;
                mSurfaceWidth = width;
            }
            // These error flags are re-armed on every surface change, so their one-time handling
            // can run again afterwards.
            bIsFirstLocationError = true;
            bIsFirstNavigationError = true;
            bIsFirstChildLocationError = true;
        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            try {
                mMapThread = new MapThread();
                mLocThread = new LocationThread();
                // Setting bIsFirst makes the next drawMap look the SVG up again by file path and
                // forces a redraw.
                bIsFirst = true;
                bIsLocating = false;
                mMapThread.start();
                mLocThread.start();
                mHandler.sendEmptyMessage(8);
                L.i("MapActivity", "on surfaceCreated:" + String.valueOf(bThreadFlag));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            bThreadFlag = false;
            if (svg != null) {
                svg.clearBitmap();
            }
            L.i("MapActivity", "on surfaceDestroyed:" + String.valueOf(bThreadFlag));
        }
    }

    class MapThread extends Thread {
        @Override
        public void run() {
            while (bThreadFlag) {
                // The first pass only paints a background and the loading text, waits 500 ms, and
                // skips the redraw check for that iteration.
                if (bIsFirstLoading == true) {
                    L.i("MapActivity", "bIsFirstLoading:" + String.valueOf(bIsFirstLoading));
                    bIsFirstLoading = false;
                    synchronized (mSurfaceHolder) {
                        canvas = mSurfaceHolder.lockCanvas();
                        Paint mPaint = new Paint();
                        mPaint.setAntiAlias(true);//消除锯齿
                        mPaint.setAlpha(100);
                        mPaint.setColor(getResources().getColor(R.color.colorMapBackground));
                        //在这儿先画一个像背景一样的矩形
                        canvas.drawRect(0, 0, mWindowWidth, mWindowHeight, mPaint);

                        mPaint.setColor(Color.GRAY);
                        mPaint.setTextSize(30);
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        Paint.FontMetrics fm = mPaint.getFontMetrics();

                        //加载文字
                        canvas.drawText("加载中", (mWindowWidth / 2 - 40), (mWindowHeight / 2) + fm.top, mPaint);
                        // If the canvas is null, drawRect above has already thrown, and this
                        // thread ends without a catch.
                        if (canvas != null) {
                            mSurfaceHolder.unlockCanvasAndPost(canvas);// 结束锁定显示数据
                        }
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
                //增加是否需要重绘的条件
                if (bRedraw
                        || bIsFirst
                        || bIsLocating
                        || bIsShopSelected
                        || bIsNaving
                        || bIsClick
                        || bIsParkingPoint
                        || (mScalePre != mScale || mOffsetY != mOffsetYPre || mOffsetX != mOffsetXPre)
                        ) {
                    if (bIsFirst) {
                        L.i("MapActivity", "bIsFirst" + String.valueOf(bIsFirst));
                    }
                    if (bIsLocating) {
                        L.i("MapActivity", "bIsLocating" + String.valueOf(bIsLocating));
                    }
                    if (bIsShopSelected) {
                        L.i("MapActivity", "bIsShopSelected" + String.valueOf(bIsShopSelected));
                    }
                    if (bIsNaving) {
                        L.i("MapActivity", "bIsNaving" + String.valueOf(bIsNaving));
                    }
                    if (bIsClick) {
                        L.i("MapActivity", "bIsClick" + String.valueOf(bIsClick));
                    }
                    if (bIsParkingPoint) {
                        L.i("MapActivity", "bIsParkingPoint" + String.valueOf(bIsParkingPoint));
                    }
                    if (bRedraw) {
                        L.i("MapActivity", "bRedraw" + String.valueOf(bRedraw));
                    }
                    if (mSurfaceHolder.getSurface().isValid()) {
                        long start = System.currentTimeMillis();
                        // bIsLocating is cleared only once both the user's and the child's
                        // positions match their previous values, which stops location-driven
                        // redraws.
                        if (mLocationBean != null) {
                            if (mLocationBean.getmLocationLeft() == mLocationBean.getmLocationLeftPre()
                                    && mLocationBean.getmLocationTop() == mLocationBean.getmLocationTopPre()) {
                                if (mChildLocationBean != null && mChildLocationBean.getmLocationLeft() == mLocationBean.getmLocationLeftPre()
                                        && mChildLocationBean.getmLocationTop() == mChildLocationBean.getmLocationTopPre()) {
                                    bIsLocating = false;
                                }
                            }
                        }
                        // One-shot flags are cleared before drawMap, so a touch callback that sets
                        // one again during drawing causes another frame.
                        bIsClick = false;
                        bIsParkingPoint = false;
                        bIsShopSelected = false;
                        bRedraw = false;

                        drawMap();
                        long end = System.currentTimeMillis();
                        // This caps drawing at about 10 frames a second: a 40 ms draw is followed
                        // by a 60 ms sleep.
                        if (end - start < 100) {
                            try {
                                sleep(100 - (end - start));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Draws one frame: locks the canvas, paints the background, applies the map matrix, draws
         * the SVG, and then lets SVGCoverHandler draw the overlays from the current state.
         */
        private void drawMap() {
            try {
                L.i("MapActivity", "drawMap");
                synchronized (mSurfaceHolder) {
                    // Any exception outside the inner try, such as a null canvas here, sets
                    // bThreadFlag to false and ends both threads.
                    canvas = mSurfaceHolder.lockCanvas(new Rect(0, 0, mWindowWidth, mWindowHeight));
                    canvas.drawColor(getResources().getColor(R.color.colorMapBackground));
                    setMatrixOfMap();
                    try {
                        if (bIsFirst) {
                            // The static svg is first looked up in a cache by file path. bIsFirst
                            // is cleared only after that lookup.
                            svg = new SVGHelper().readSVGFromList(mMapInfo_FilePath);//先到list中去找
                            bIsFirst = false;
                        }
                        // When there is no cached picture, the SVG is built from the file and
                        // drawn onto this canvas. Otherwise the cached picture is replayed.
                        if (svg == null || svg.getPicture() == null) {
                            L.i("MapActivity", "svg:begin load svg....");
                            svg = new SVGBuilder().build(mMapInfo_isAssetFile, mMapInfo_FilePath, canvas, mActivity);
                        } else {
                            L.i("MapActivity", "svg.getPicture().draw BEGIN");
                            svg.getPicture().draw(canvas);
                            L.i("MapActivity", "svg.getPicture().draw END");
                        }
                        L.i("MapActivity", "SVGCoverHandler");
                        SVGCoverHandler mCoverHandler = new SVGCoverHandler(svg, mActivity);
                        mCoverHandler.setClickPoint(new Point((int) mClickPointX, (int) mClickPointY));
                        mCoverHandler.setSvgCallback(new SVGCallback());
                        mCoverHandler.setLocation(mLocationBean);
                        if (isChild) {
                            mCoverHandler.setmChildLocationPoint(mChildLocationBean);
                        }
                        mCoverHandler.setNaviPoint(mNaviPointBean);
                        mCoverHandler.setNaviCoordinateList(mListCoord);
                        mCoverHandler.setScale(mScale);
                        mCoverHandler.setCanvas(canvas);
                        mCoverHandler.setListParkingNull(mListParkingNull);
                        mCoverHandler.setParkingMineID(mParkingMineID);
                        mCoverHandler.setParkingMineIDTemp(mParkingMineIDTemp);
                        mCoverHandler.setParkingNullID(mParkingNullSelectId);
                        mCoverHandler.setParkingNotNullID(mParkingNotNullSelectId);
                        mCoverHandler.setMapType(MAP_TYPE);
                        mCoverHandler.setParkingType(MAP_PARKING_TYPE);
                        mCoverHandler.setFloorId(mMapInfo_Floorid);
                        mCoverHandler.setShopSelectedId(mShopSelectedId);
                        mCoverHandler.setShopSelectedAddress(mShopSelectedAddress);
                        mCoverHandler.setScrollToShopSelectedIdFirst(mScrollToShopSelectedIdFirst);
                        mCoverHandler.setSurfaceHeight(mSurfaceHeight);
                        mCoverHandler.setSurfaceWidth(mSurfaceWidth);
                        mCoverHandler.setbIsFirstNavigationActive(bIsFirstNavigationActive);
                        mCoverHandler.setmNavigationActivePointPreX(mNavigationActivePointPreX);
                        mCoverHandler.setmNavigationActivePointPreY(mNavigationActivePointPreY);
                        mCoverHandler.setCheckIconStr(checkIconStr);
                        mCoverHandler.setIsTouchEnd(bIsTouchEnd);
                        if (checkIsShouye()) {
                            mCoverHandler.setIsShouye(true);
                        } else {
                            mCoverHandler.setIsShouye(false);
                        }
                        L.i("MapActivity", "mCoverHandler.parse");
                        // In child mode, isShowSelf decides whether the user's own location is
                        // drawn. Otherwise it is always drawn.
                        if (isChild) {
                            mCoverHandler.parse(isShowSelf);
                        } else {
                            mCoverHandler.parse(true);
                        }
                        // Message 100 reports a drawn frame and 101 a failed one. The canvas is
                        // still posted in both cases.
                        mHandler.sendEmptyMessage(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(101);
                    }
                }
                if (canvas != null) {
                    L.i("MapActivity", "mSurfaceHolder.unlockCanvasAndPost");
                    mSurfaceHolder.unlockCanvasAndPost(canvas);// 结束锁定显示数据
                }
                L.i("MapActivity", "draw end");
            } catch (Exception e) {
                e.printStackTrace();
                bThreadFlag = false;
            }
        }
    }

    /**
     * Polls getLocation every 1200 ms for as long as bThreadFlag stays set.
     */
    class LocationThread extends Thread {
        @Override
        public void run() {
            L.i("MapActivity", "LocationThread:" + String.valueOf(bThreadFlag));
            while (bThreadFlag) {
                long start = System.currentTimeMillis();
                Log.i("MapActivity", "LocationThread bIsLocating:" + String.valueOf(bIsLocating));
                getLocation(true);
                long end = System.currentTimeMillis();
                // If getLocation takes 300 ms, the thread then sleeps 900 ms, which keeps the
                // polling period at 1200 ms.
                if (end - start < 1200) {
                    try {
                        sleep(1200 - (end - start));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            while (bThreadFlag) {
                long start = System.currentTimeMillis();
                long end = System.currentTimeMillis();
                try {
                    if (end - start < 1200) {
                        sleep(1200 - (end - start));
                    }
                    if (bIsLocating) {
                        bIsLocating = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 重新加载当前地图
     */
    public class reloadCallback implements ReloadCallback {
        /**
         * Rebuilds the map arguments from the hosting activity's intent. A missing floorid or
         * position becomes 0, and position changes are turned off.
         */
        @Override
        public void reload() {
            Intent i = new Intent();
            try {
                i.putExtra("floorid", mActivity.getIntent().getIntExtra("floorid", 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                i.putExtra("position", mActivity.getIntent().getIntExtra("position", 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            i.putExtra("maptype", MAP_TYPE);
            i.putExtra("parkingtype", MAP_PARKING_TYPE);
            i.putExtra("canchangeposition", false);
            i.putExtra("idend", ID_END);
            // The parameters are read first, then the view is rebuilt, and onResume runs last.
            getParamaters(i);
            showMapVIew();
            onResume();
        }
    }

    /**
     * 地图的拖动、缩放、点击、旋转回调
     */
    public class TouchCallBack implements ITouchCallback {
        @Override
        public void finishDrag() {
        }

        @Override
        public void updateDrag(int offX, int offY) {
            // Screen pixels are divided by the scale so the offsets stay in map units. A 100 px
            // drag at scale 2 moves the map by 50, and the int cast drops any fraction.
            mOffsetXDrag = (int) (offX / mScale);
            mOffsetYDrag = (int) (offY / mScale);
            mOffsetX = mOffsetX + mOffsetXDrag;
            mOffsetY = mOffsetY + mOffsetYDrag;
            mOffsetXDrag = 0;
            mOffsetYDrag = 0;
            L.i("MapActivity", "Drag:offsetYDrag:" + mOffsetYDrag + ",offsetXDrag:" + mOffsetXDrag);
        }

        @Override
        public void updateZoom(float scaleNew, float zoomX, float zoomY) {
            try {
                Boolean canScale = checkCanScaleInTouchOrClick();
                // 这几种地图以定位点为中心缩放
                if (MAP_PARKING_TYPE != 16 && MAP_PARKING_TYPE != 14 && MAP_PARKING_TYPE != 24) {
                    mZoomPointX = zoomX;
                    mZoomPointY = zoomY;
                } else {
                    mZoomPointX = mLocationBean.getmLocationLeftPre();
                    mZoomPointY = mLocationBean.getmLocationTopPre();
                }
                if (canScale) {
                    mScale = scaleNew;
                    Log.d("MapActivity", "mScale:" + mScale + ",scaleNew:" + scaleNew
                            + ",mDefaultScaleMiniumCount:" + mDefaultScaleMiniumCount);
                    // Integer division: a 1081 px wide surface gives a centre of 540.
                    mCenterPointX = mSurfaceWidth / 2;
                    mCenterPointY = mSurfaceHeight / 2;
                    // This scales about the zoom point. With a width of 1000, a scale of 2 and
                    // zoomX 300, the result is 500*2 + 300*(1-2) = 700.
                    mCenterPointSVGX = svg.getWidth() / 2.0F * mScale + mZoomPointX * (1.0F - mScale);
                    mCenterPointSVGY = svg.getHeight() / 2.0F * mScale + mZoomPointY * (1.0F - mScale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void clickFuntion(float x, float y) {
            // 屏幕坐标换算成地图坐标
            mClickPointX = (x - mZoomPointX * (1.0F - mScale)) / mScale - mOffsetX;
            mClickPointY = (y - mZoomPointY * (1.0F - mScale)) / mScale - mOffsetY;
            // The click is handled on the next frame through bIsClick. mClickPointX and
            // mClickPointY go to SVGCoverHandler.
            bIsClick = true;
            mClickPointXTemp = x;
            mClickPointYTemp = y;
            mClickShopX = x;
            mClickShopY = y;
            L.i("MapActivity", "onclick:" + x + "," + y);
        }

        @Override
        public void rotate(double angle) {
            // Once the angle is NaN it stays frozen, because a NaN float widened to double is
            // still NaN.
            if (!Double.isNaN(mRotateAngle)) {
                mRotateAngle = mRotateAngle + (float) angle;
                // The Java remainder keeps the sign of the angle, so the result lies strictly
                // between -360 and 360.
                mRotateAngle = mRotateAngle % 360.0F;
                // bIsClick is reused here only to force a redraw after rotating.
                bIsClick = true;
            }
        }

        @Override
        public void touchEnd() {
            // Forces a redraw even if scale and offsets are unchanged, and closes any open shop
            // window.
            bIsTouchEnd = true;
            bRedraw = true;
            hideShopWindow();
        }

        @Override
        public void touchStart() {
            // bIsTouchEnd stays true while a shop window is showing, so a touch on that window
            // does not count as the start of a map gesture.
            if (!checkShopWindowShowing()) {
                bIsTouchEnd = false;
            }
        }
    }
}
