package com.bradetec.kingmo.map.activity;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.MapConfig;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.callback.LocationCallback;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.helper.LocationHelper;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.svg.SVG;
import com.bradetec.library.helper.LibraryMallHelper;
import java.util.Random;

/**
 * Draws the SVG floor map with pan and zoom, tracks the user's (and a child's) position and
 * requests navigation routes.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Scale applied on the first valid fix for parking types 10 and 11; it is static and not
     * final, so a change affects every instance.
     */
    public static float MAX_ZOOM_SCALE = 6f;
    // ----------------------------
    // 宽、高
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    // 是否正在导航
    private boolean isDaoHang = false;
    // 缩放比例
    private float mScale  = 1.0f / mDefaultScaleMiniumCount;
    /**
     * Field initialisers run in order, so mScalePre starts equal to the initial mScale.
     */
    private float mScalePre = mScale;
    // 画布
    private Canvas canvas = null;
    // svg图
    private static SVG svg = null;
    // 是否第一次绘制
    private Boolean bIsFirst = true;
    private Boolean bIsLocating = false;
    private Boolean bIsNaving = false;
    private Boolean isChild = false;

    // --------------------------------------------
    // 偏移量，x、y
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private int mOffsetXPre = 0;
    private int mOffsetYPre = 0;

    // 按钮缩放点
    private float mZoomPointX = 0;
    private float mZoomPointY = 0;

    // 位置
    private LocationBean mLocationBean = null;
    private LocationBean mChildLocationBean = null;
    private LocationBean mLocationBeanTemp = null;
    private LocationBean mChildLocationBeanTemp = null;

    // --------------------------------------
    // 中心点
    private float mCenterPointX = 0;
    private float mCenterPointY = 0;
    // 拥有SVG 缩放后的中心点坐标
    private float mCenterPointSVGX = 0;
    private float mCenterPointSVGY = 0;

    private int mMapInfo_Floorid = 1;
    private Boolean mMapInfo_RandomLocation = false;

    private int MAP_TYPE = 1;
    private int MAP_PARKING_TYPE = 21;

    private TextView parking_navigation_mitter;

    // 导航起点
    private NaviPointBean mNaviPointBean = null;
    private String ID_START;
    // 导航终点
    private String ID_END;

    private int mIntLocationCount = 0;
    private Boolean bLocationFlag;
    private Boolean bIsFirstLocationError;
    private Boolean bIsFirstChildLocationError;
    private Boolean bIsFirstNavigationError;

    private int mLocationOtherFloorCount = 0;
    private String mLocationOtherFloorTipPre;
    // 定位辅助工具类
    private LocationHelper locationHelper;
    // 是否定位
    private boolean isLocation = false;
    private Handler mHandler;
    private Activity mActivity;
    private String phoneMac;

    // -----------------------------------------------------
    private void setMatrixOfMap() {
        try {
            Matrix matrix = new Matrix();
            // 设置偏移量
            if (mOffsetY != 0 || mOffsetX != 0) {
                if (svg != null) {
                    checkOffsetBorder();
                    // Translation is applied before scaling, so the offset itself is multiplied by
                    // the scale when drawn.
                    matrix.postTranslate(mOffsetX, mOffsetY);
                    L.i("MapActivity", "matrix.postTranslate");
                    mOffsetXPre = mOffsetX;
                    mOffsetYPre = mOffsetY;
                }
            }
            // 设置缩放比例
            if (mScale > 0) {
                checkCurrentScale();
                // 判断缩放中心点
                if (mZoomPointX < 0) {
                    mZoomPointX = (mSurfaceWidth / 2);
                }
                if (mZoomPointY < 0) {
                    mZoomPointY = (mSurfaceHeight / 2);
                }

                // On the first draw, parking types other than 10 and 11 scale about the top-left
                // corner, so the map's origin stays at the screen origin.
                if (bIsFirst) {
                    if (MAP_PARKING_TYPE == 10 || MAP_PARKING_TYPE == 11) {
                        matrix.postScale(mScale, mScale, mZoomPointX, mZoomPointY);
                        L.i("MapActivity", "matrix.postScale");
                    } else {
                        matrix.postScale(mScale, mScale, 0, 0);
                        L.i("MapActivity", "matrix.postScale");
                    }
                } else {
                    matrix.postScale(mScale, mScale, mZoomPointX, mZoomPointY);
                    L.i("MapActivity", "matrix.postScale");
                }

                mScalePre = mScale;
                L.i("MapActivity", "mScalePre = mScale");
            }
            // Any exception here is only printed and the canvas matrix is then left unchanged.
            canvas.setMatrix(matrix);
            L.i("MapActivity", "canvas.setMatrix");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 验证偏移量，不可在屏幕外
    private void checkOffsetBorder() {
        float canHeight, canWidth;

        if (MAP_PARKING_TYPE == 14 || MAP_PARKING_TYPE == 16) {

        } else if (MAP_PARKING_TYPE == 24) {

        } else {

        }

        // A non-positive SVG size leaves the offsets unclamped.
        if (svg.getWidth() <= 0 || svg.getHeight() <= 0)
            return;

        // 当前窗口中心在缩放svg图中的位置
        float pX = mCenterPointSVGX - mCenterPointX;
        float pY = mCenterPointSVGY - mCenterPointY;
        float mScaleWidth = svg.getWidth();
        float mScaleHeight = svg.getHeight();

        // 左上角向左最大位移
        canWidth = (Math.abs((mSurfaceWidth / mScale) - mScaleWidth) + pX / mScale) + (mSurfaceWidth / 3);
        // 左上角向上最大位移
        canHeight = (Math.abs((mSurfaceHeight / mScale) - mScaleHeight) + pY / mScale) + (mSurfaceHeight / 3);

        L.i("MapActivity", "mScaleHeight:" + mScaleHeight + ",mWindowHeight/scale:" + (mSurfaceHeight / mScale)
                + ",canHeight:" + canHeight);

        if (mOffsetX < 0) // 向左移动
        {
            if (mOffsetX < (int) (0 - canWidth))// 左上角向左最大的位移
                mOffsetX = (int) (0 - canWidth);
        } else if (mOffsetX >= 0) // 向右移动
        {

            // On the positive side canWidth is overwritten with half the surface width, so a
            // rightward offset is capped at mSurfaceWidth / 2 whatever the scale; the log below
            // then shows this cap, not the leftward limit.
            if (mOffsetX > (canWidth = (int) (mSurfaceWidth / 2)))// 左上角向右最大的位移
                mOffsetX = (int) (canWidth);
        }

        if (mOffsetY < 0) // 向上移动
        {
            if (mOffsetY < (int) (0 - canHeight)) // 左上角向上最大的位移
                mOffsetY = (int) (0 - canHeight);
        } else if (mOffsetY >= 0) // 向下移动
        {
            // Same as the X axis: a downward offset is capped at half the surface height
            // regardless of scale.
            if (mOffsetY > (canHeight = (int) (mSurfaceHeight / 2))) // 左上角向下最大的位移
                mOffsetY = (int) (canHeight);
        }

        L.i(
                "MapActivity",
                "canWidth:" + canWidth + ",canHeight:" + canHeight + ",offsetX:" + mOffsetX + ",offsetY:" + mOffsetY
                        + ",");
    }

    /**
     * 获得定位位置
     */
    private void getLocation(Boolean bGetNavigatorLine) {
        // bLocationFlag is a Boolean, so it must be set before this runs or unboxing throws.
        if (bLocationFlag) {
            if (mLocationBean == null) {
                mLocationBean = new LocationBean();
            } else {
                mLocationBean.setmLocationTopPre(mLocationBean.getmLocationTop());
                mLocationBean.setmLocationLeftPre(mLocationBean.getmLocationLeft());
                mLocationBean.setmLocationTopTemp(mLocationBean.getmLocationTop());
                mLocationBean.setmLocationLeftTemp(mLocationBean.getmLocationLeft());
            }

            if (mChildLocationBean == null) {
                mChildLocationBean = new LocationBean();
            } else {
                mChildLocationBean.setmLocationTopPre(mChildLocationBean.getmLocationTop());
                mChildLocationBean.setmLocationLeftPre(mChildLocationBean.getmLocationLeft());
                mChildLocationBean.setmLocationTopTemp(mChildLocationBean.getmLocationTop());
                mChildLocationBean.setmLocationLeftTemp(mChildLocationBean.getmLocationLeft());
            }

            if (mMapInfo_RandomLocation) {
                // 随机定位
                Random rand = new Random();

                if (MAP_TYPE == 1 || MAP_TYPE == 10010) // 素材
                {
                    // Simulated fix near a fixed point that drifts 10 units right per call: with
                    // count 0, left falls in 540..593 and top in 543..557. MAP_TYPE values other
                    // than 1 and 2 keep the previous coordinates.
                    mLocationBean.setmLocationLeft((float) (579 + mIntLocationCount * 10 - rand.nextInt(40)
                            + rand.nextInt(15)));
                    mLocationBean.setmLocationTop((float) (543 + rand.nextInt(15)));
                } else if (MAP_TYPE == 2 || MAP_TYPE == 10010) // 素材
                {
                    mLocationBean.setmLocationLeft((float) (579 + mIntLocationCount * 10 + rand.nextInt(15)));
                    mLocationBean.setmLocationTop((float) (543 - rand.nextInt(15)));
                }
                // Simulated fixes always report floor 3.
                mLocationBean.setFloor_int(3); // 默认为三层

                if (mLocationBean != null && mLocationBean.getmLocationLeft() > 0
                        && mLocationBean.getmLocationTop() > 0
                        && (MAP_PARKING_TYPE == 10 || MAP_PARKING_TYPE == 11)) {
                    // For parking types 10 and 11, a valid simulated fix only zooms on the first
                    // call; the route replan in the else branch runs for other types or when the
                    // position is not positive.
                    if (mIntLocationCount == 0) {
                        // 第一次定位时，设置缩放最大倍数
                        mScalePre = mScale;
                        mScale = MAX_ZOOM_SCALE;

                        // 设置缩放点
                        mZoomPointX = mLocationBean.getmLocationLeft();
                        mZoomPointY = mLocationBean.getmLocationTop();

                        // 标识第一次执行
                        MapFragment.this.mHandler.sendEmptyMessage(6);
                    }
                } else {
                    // 如果定位成功，则开始检测是否需要导航
                    if (bGetNavigatorLine) {
                        // 获得当前终点和起点的位置，重新规划路径
                        bIsLocating = true;
                        this.setNaviStartAndEnd();
                    }
                }
                mIntLocationCount++;
            } else {
                // 真实定位
                if (locationHelper == null) {
                    locationHelper = new LocationHelper(mActivity);
                }
                // A child session issues two separate requests, one for the child's MAC and one
                // for this device; only a failure for the child is reported (message 20), and a
                // failed fix for this device is ignored.
                if (isChild) {
                    locationHelper.locationOnce(phoneMac, new LocationCallback() {
                        @Override
                        public void locationEnd(CoordinateBean mCoordinateBean) {
                            if (mCoordinateBean != null) {
                                locationSuccessForChild(mCoordinateBean, bGetNavigatorLine);
                            } else {
                                // 只提示一次
                                if (bIsFirstChildLocationError) {
                                    MapFragment.this.mHandler.sendEmptyMessage(20);
                                }
                            }
                        }
                    });
                    locationHelper.locationOnce(MapConfig.getMAC(mActivity), new LocationCallback() {
                        @Override
                        public void locationEnd(CoordinateBean mCoordinateBean) {
                            if (mCoordinateBean != null) {
                                locationSuccess(mCoordinateBean, bGetNavigatorLine, true);
                            }
                        }
                    });
                } else {
                    locationHelper.locationOnce(MapConfig.getMAC(mActivity), new LocationCallback() {
                        @Override
                        public void locationEnd(CoordinateBean mCoordinateBean) {
                            if (mCoordinateBean != null) {
                                locationSuccess(mCoordinateBean, bGetNavigatorLine, false);
                            } else {
                                // 只提示一次
                                if (bIsFirstLocationError) {
                                    MapFragment.this.mHandler.sendEmptyMessage(15);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void locationSuccess(CoordinateBean mCoordinateBean, boolean bGetNavigatorLine, boolean isChild) {
        try {
            // Z坐标所在楼层
            String z = mCoordinateBean.getZ();
            MapDataInfo map = null;
            try {
                map = new MapDataHelper(mActivity).getMapInfoByFloor(Integer.valueOf(z));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // z is compared as text with the current floor id, so a value such as "03" counts as
            // another floor. A null or non-numeric z leaves map null, because Integer.valueOf
            // throws NumberFormatException for both.
            if (z == null || !z.equals( mMapInfo_Floorid + "")) {
                if (!isChild) {
                    // 不是本层
                    mLocationOtherFloorCount++;
                    // 2次后才判断是否需要弹出提示框要切换楼层
                    if (mLocationOtherFloorCount >= 2) {
                        if (mLocationOtherFloorTipPre == null
                                || !mLocationOtherFloorTipPre.equals(z)) {
                            mLocationOtherFloorTipPre = z;
                            if (isLocation) {
                                showAlertChangeFloor();
                            }
                        }
                    }
                }
                // An off-floor fix drops mLocationBean; getLocation creates a new one on the next
                // call, and the check below skips navigation and zoom while it is null.
                this.mLocationBean = null;
            } else {
                try {
                    mLocationBean.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                    mLocationBean.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                    if (map != null) {
                        mLocationBean.setFloor(map.getFloor_string());
                        mLocationBean.setFloor_int(map.getFloor_int());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The temp bean always takes the raw fix, even from another floor, so it keeps the
            // latest reported position.
            if (mLocationBeanTemp == null) {
                mLocationBeanTemp = new LocationBean();
            }
            try {
                mLocationBeanTemp.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                mLocationBeanTemp.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                if (map != null) {
                    mLocationBeanTemp.setFloor(map.getFloor_string());
                    mLocationBeanTemp.setFloor_int(map.getFloor_int());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the user's own fixes drive navigation and the first-fix zoom, and only they are
        // counted here; the parameter isChild shadows the field of the same name.
        if (!isChild) {
            if (mLocationBean != null && mLocationBean.getmLocationLeft() > 0 && mLocationBean.getmLocationTop() > 0) {
                // 如果定位成功，则开始检测是否需要导航
                if (bGetNavigatorLine) {
                    // 获得当前终点和起点的位置，重新规划路径
                    this.setNaviStartAndEnd();
                    bIsLocating = true;
                }
                if (MAP_PARKING_TYPE == 10 || MAP_PARKING_TYPE == 11) {
                    // mIntLocationCount == 0 limits the jump to MAX_ZOOM_SCALE, centred on the
                    // fix, to the first counted fix; message 6 flags that first run.
                    if (mIntLocationCount == 0) {
                        // 第一次定位时，设置缩放最大倍数
                        mScalePre = mScale;
                        mScale = MAX_ZOOM_SCALE;
                        // 设置缩放点
                        mZoomPointX = mLocationBean.getmLocationLeft();
                        mZoomPointY = mLocationBean.getmLocationTop();

                        // 标识第一次执行
                        MapFragment.this.mHandler.sendEmptyMessage(6);
                    }
                }
            }
            mIntLocationCount++;
        }
    }

    private void locationSuccessForChild(CoordinateBean mCoordinateBean, boolean bGetNavigatorLine) {
        try {
            // Z坐标所在楼层
            String z = mCoordinateBean.getZ();
            MapDataInfo map = null;
            try {
                map = new MapDataHelper(mActivity).getMapInfoByFloor(Integer.valueOf(z));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Unlike locationSuccess, the child prompt is not gated by isLocation.
            if (z == null || !z.equals( mMapInfo_Floorid + "")) {
                // 不是本层
                mLocationOtherFloorCount++;
                // 2次后才判断是否需要弹出提示框要切换楼层
                if (mLocationOtherFloorCount >= 2) {
                    if (mLocationOtherFloorTipPre == null
                            || !mLocationOtherFloorTipPre.equals(z)) {
                        mLocationOtherFloorTipPre = z;
                        showAlertChangeFloorForChild();
                    }
                }
                this.mChildLocationBean = null;
            } else {
                try {
                    mChildLocationBean.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                    mChildLocationBean.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                    if (map != null) {
                        mChildLocationBean.setFloor(map.getFloor_string());
                        mChildLocationBean.setFloor_int(map.getFloor_int());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mChildLocationBeanTemp == null) {
                mChildLocationBeanTemp = new LocationBean();
            }
            try {
                mChildLocationBeanTemp.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                mChildLocationBeanTemp.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                if (map != null) {
                    mChildLocationBeanTemp.setFloor(map.getFloor_string());
                    mChildLocationBeanTemp.setFloor_int(map.getFloor_int());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果定位成功，则开始检测是否需要导航
        if (bGetNavigatorLine) {
            // 获得当前终点和起点的位置，重新规划路径
            this.setNaviStartAndEnd();
            bIsLocating = true;
        }
        mIntLocationCount++;
    }

    private void getNavigatorLine() {
        // && binds tighter than ||, so this returns when there is no navigation bean, or when the
        // end id is missing and this is not a child session.
        if (mNaviPointBean == null || mNaviPointBean.getIdend() == null && !isChild) {
            return;
        }
        // Three second connect and socket timeouts, no retries and no HTTP caching, so each route
        // request goes to the server.
        HttpUtils http = new HttpUtils(3 * 1000);
        http.configRequestRetryCount(0);
        http.configSoTimeout(3 * 1000);
        http.configDefaultHttpCacheExpiry(0);
        String url;
        // Three request forms: child navigation sends both points as coordinates (signaling=4); a
        // start point with both coordinates positive is sent as a point plus the end id; otherwise
        // both ids are sent, which requires a start id.
        if (isChild && isDaoHang) {
            url = "https://m.mall.example/MallMapServer/navigation?signaling=4&pointS="
                    + mNaviPointBean.getmNavStartPointX() + "," + mNaviPointBean.getmNavStartPointY() + "," + mNaviPointBean.getFloorStart() + "," + LibraryMallHelper.getMallId(mActivity) + "&pointE="
                    + mNaviPointBean.getmNavEndPointX() + "," + mNaviPointBean.getmNavEndPointY() + "," + mNaviPointBean.getFloorEnd() + "," + LibraryMallHelper.getMallId(mActivity);
        } else if (mNaviPointBean != null && Math.min(mNaviPointBean.getmNavStartPointX(), mNaviPointBean.getmNavStartPointY()) > 0) {
            // 点坐标形式 signaling=1&point=x,y,floor,mallId&id2=ID&z1=零落点所在楼层&z2=Id所在楼层
            url = "https://m.mall.example/MallMapServer/navigation?signaling=1&point=" + mNaviPointBean.getmNavStartPointX() + "," + mNaviPointBean.getmNavStartPointY() + "," +
                    mNaviPointBean.getFloorStart() + "," + LibraryMallHelper.getMallId(mActivity) + "&id2=" + ID_END + "&z1=" + mMapInfo_Floorid + "&z2=" + mNaviPointBean.getFloorEnd();
        } else {
            if (mNaviPointBean.getIdstart() == null) {
                return;
            }
            url = "https://m.mall.example/MallMapServer/navigation?signaling=1&id1=" + ID_START + "&id2=" + ID_END + "&z1=" + mNaviPointBean.getFloorStart()
                    + "&z2=" + mNaviPointBean.getFloorEnd();
        }
        // The parking_navigation_mitter view stays visible for parking types 14, 16, 24 and 26.
        if (parking_navigation_mitter != null && MAP_PARKING_TYPE != 16 && MAP_PARKING_TYPE != 14
                && MAP_PARKING_TYPE != 26 && MAP_PARKING_TYPE != 24) {
            parking_navigation_mitter.setVisibility(View.INVISIBLE);
        }
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String sJson = responseInfo.result;
                L.i("MapActivity", "request result:" + sJson);
                naviMutiFloor(sJson);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure marks navigation as done, and message 16 is sent only while
                // bIsFirstNavigationError is set; nothing here clears that flag.
                bIsNaving = true;
                if (bIsFirstNavigationError) {
                    MapFragment.this.mHandler.sendEmptyMessage(16);
                }
            }
        });
        L.i("MapActivity", "request url:" + url);
    }
}
