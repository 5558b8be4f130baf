/*
 * Draws the per-frame overlay on a canvas whose matrix already maps map coordinates to the screen,
 * then reports the frame's click and scroll results to the SVGCallback. Callers set state through
 * the setters and call parse; layers are drawn as parking, selected shop, service icons, names,
 * route, then location points, so later ones cover earlier ones. Sizes are divided by scale so
 * they keep their screen size at any zoom. State carries between frames only through the callback,
 * the LocationBean Pre fields and the static sLastClickPoint.
 */
package com.bradetec.kingmo.map.svg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.bradetec.kingmo.map.MapConfig;
import com.bradetec.kingmo.map.activity.MapFragment;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.helper.SvgIconHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 在已画好底图的 canvas（矩阵已设为地图坐标）上画每一帧的覆盖层：车位状态、选中的店铺、公共设施图标、
 * 店名、导航路线、自己和儿童的位置，并把点击结果交给 SVGCallback。
 * 每帧新建一个；同一个点击点只回调一次（见 sLastClickPoint）。
 */
public class SVGCoverHandler {

	/** 图标、文字、线宽等在屏幕上的大小（像素），画时除以缩放比例 */
	private static final float ICON_SIZE = 32f;
	private static final float TEXT_SIZE = 24f;
	private static final float LINE_WIDTH = 8f;
	private static final float POINT_RADIUS = 12f;
	/**
	 * Distance the route marker moves per frame, in screen pixels.
	 */
	private static final float NAVI_STEP = 15f;

	/**
	 * Last click point handled, shared by all instances so that a click still set over several
	 * frames is dispatched once.
	 */
	private static Point sLastClickPoint = null;

	private SVG svg;
	private Activity mActivity;
	private Canvas canvas;
	private MapFragment.SVGCallback svgCallback;
	/**
	 * Tested directly against model shapes, so it is in map coordinates; a zero on either axis
	 * counts as no click.
	 */
	private Point clickPoint;
	private LocationBean location;
	private LocationBean childLocation;
	private NaviPointBean naviPoint;
	private List<CoordinateBean> naviCoordinateList;
	/**
	 * setScale ignores non-positive values, so divisions by scale stay finite.
	 */
	private float scale = 1f;
	private List<Long> listParkingNull;
	private long parkingMineID;
	private long parkingMineIDTemp;
	private long parkingNullID;
	private long parkingNotNullID;
	private int mapType;
	private int parkingType;
	private int floorId;
	private long shopSelectedId;
	private String shopSelectedAddress;
	private Boolean scrollToShopSelectedIdFirst;
	private int surfaceHeight;
	private int surfaceWidth;
	private Boolean bIsFirstNavigationActive;
	private float navigationActivePointPreX;
	private float navigationActivePointPreY;
	private String checkIconStr;
	private Boolean isTouchEnd;
	private boolean isShouye;

	public SVGCoverHandler(SVG svg, Activity activity) {
		this.svg = svg;
		this.mActivity = activity;
	}

	public void parse(boolean showSelf) {
		// Nothing is drawn until both svg and canvas are set.
		if (svg == null || canvas == null) {
			return;
		}
		List<SVGModelInfo> list = svg.getListSvg() != null ? svg.getListSvg() : new ArrayList<SVGModelInfo>();
		RectF visible = getVisibleRect();

		SVGModelInfo clicked = null;
		boolean newClick = false;
		if (clickPoint != null && clickPoint.x != 0 && clickPoint.y != 0) {
			// Searched from the end so the last model in mListSvg wins on overlap; a group follows
			// its children there, so it is preferred over a shape inside it.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).contains(clickPoint.x, clickPoint.y)) {
					clicked = list.get(i);
					break;
				}
			}
			// A click is new only if it differs from the point last handled by any instance.
			newClick = !clickPoint.equals(sLastClickPoint);
			sLastClickPoint = new Point(clickPoint);
		}

		drawParking(list);
		SVGModelInfo selected = drawSelectedShop(list, clicked);
		drawServiceIcons(visible);
		// Names are skipped while a touch is in progress; null counts as ended.
		if (isTouchEnd == null || isTouchEnd) {
			drawNames(list, visible);
		}
		drawNavigation();
		if (showSelf) {
			drawLocation(location, Color.rgb(0x2f, 0x80, 0xed));
		}
		// The child's position is drawn on every frame, the user's own only when showSelf is true.
		drawLocation(childLocation, Color.rgb(0xff, 0x8c, 0x00));

		if (svgCallback != null) {
			// While the flag is set, each frame reports the selected shop's center, or 0,0 when
			// nothing matched.
			if (scrollToShopSelectedIdFirst != null && scrollToShopSelectedIdFirst) {
				if (selected != null) {
					svgCallback.scrollToSelectShop(selected.getCenterX(), selected.getCenterY());
				} else {
					svgCallback.scrollToSelectShop(0, 0);
				}
			}
			// A new click is dispatched fully; the same click seen again only scrolls to its
			// object when that is not a parking space.
			if (newClick) {
				dispatchClick(clicked);
			} else if (clicked != null && !isParking(clicked)) {
				svgCallback.scrollToClick(clicked);
			}
			svgCallback.svgend(svg);
		}
	}

	/**
	 * Priority: empty area or blank object, then non-clickable objects, then parking spaces, then
	 * any other object.
	 */
	private void dispatchClick(SVGModelInfo clicked) {
		if (clicked == null || MapConfig.SERVICE_TYPE_NOTHING_N1.equals(clicked.getStype())) {
			svgCallback.onClickWhitespace();
		} else if (MapConfig.CLICK_DISABLE_0.equals(clicked.getClick())) {
			svgCallback.cantSelectObject(clicked.getId());
		} else if (isParking(clicked)) {
			// parkingType 11 sends every space to onClickParkingNotMine; otherwise listParkingNull
			// decides which callback runs.
			if (parkingType == 11) {
				svgCallback.onClickParkingNotMine(clicked);
			} else if (listParkingNull != null && listParkingNull.contains(toLong(clicked.getId()))) {
				svgCallback.onClickParkingNull(clicked);
			} else {
				svgCallback.onClickParkingNotNull(clicked);
			}
		} else {
			svgCallback.onClickID(clicked);
			svgCallback.scrollToClick(clicked);
		}
	}

	/**
	 * A space counts as parking only on the parking or combined map types; on other maps it is
	 * handled like any object.
	 */
	private boolean isParking(SVGModelInfo model) {
		return (mapType == MapDataHelper.MAP_TYPE_PARKING || mapType == MapDataHelper.MAP_TYPE_ALL) && MapConfig.SERVICE_TYPE_TINGCHEWEI_13.equals(model.getStype());
	}

	/**
	 * 空车位绿色，我的车位红色，临时选的车位橙色，选中的车位加蓝色描边
	 */
	private void drawParking(List<SVGModelInfo> list) {
		// Mine wins over temporary, which wins over empty; id 0, from a missing or non-numeric id,
		// never matches the two mine ids. The selection outline is drawn over any fill.
		for (SVGModelInfo model : list) {
			if (!MapConfig.SERVICE_TYPE_TINGCHEWEI_13.equals(model.getStype()) || model.getPath() == null) {
				continue;
			}
			long id = toLong(model.getId());
			int color = 0;
			if (id != 0 && id == parkingMineID) {
				color = Color.argb(200, 0xe5, 0x39, 0x35);
			} else if (id != 0 && id == parkingMineIDTemp) {
				color = Color.argb(200, 0xff, 0x98, 0x00);
			} else if (listParkingNull != null && listParkingNull.contains(id)) {
				color = Color.argb(160, 0x43, 0xa0, 0x47);
			}
			if (color != 0) {
				canvas.drawPath(model.getPath(), fill(color));
			}
			if (id != 0 && (id == parkingNullID || id == parkingNotNullID)) {
				canvas.drawPath(model.getPath(), stroke(Color.rgb(0x1e, 0x88, 0xe5), 3f));
			}
		}
	}

	/**
	 * 按 selectid / shoplocation 选中的店铺，以及当前点击的店铺，加高亮。返回按 selectid 选中的对象
	 */
	private SVGModelInfo drawSelectedShop(List<SVGModelInfo> list, SVGModelInfo clicked) {
		SVGModelInfo selected = null;
		// First match wins, by id or by location; an empty address or id 0 turns that test off.
		for (SVGModelInfo model : list) {
			boolean byId = shopSelectedId != 0 && shopSelectedId == toLong(model.getId());
			boolean byAddress = shopSelectedAddress != null && shopSelectedAddress.length() > 0
					&& shopSelectedAddress.equals(model.getLocation());
			if (byId || byAddress) {
				selected = model;
				break;
			}
		}
		Paint highlight = fill(Color.argb(110, 0xff, 0xc1, 0x07));
		if (selected != null && selected.getPath() != null) {
			canvas.drawPath(selected.getPath(), highlight);
			canvas.drawPath(selected.getPath(), stroke(Color.rgb(0xff, 0x8f, 0x00), 2f));
		}
		// A clicked object gets the same highlight unless it is the selected one, blank, disabled
		// or a parking space.
		if (clicked != null && clicked != selected && clicked.getPath() != null && !isParking(clicked)
				&& !MapConfig.SERVICE_TYPE_NOTHING_N1.equals(clicked.getStype())
				&& !MapConfig.CLICK_DISABLE_0.equals(clicked.getClick())) {
			canvas.drawPath(clicked.getPath(), highlight);
			canvas.drawPath(clicked.getPath(), stroke(Color.rgb(0xff, 0x8f, 0x00), 2f));
		}
		return selected;
	}

	/**
	 * checkIconStr 为空时画全部公共设施图标，否则只画该类型的图标（放大显示）
	 */
	private void drawServiceIcons(RectF visible) {
		List<SVGModelInfo> services = svg.getListServiceSvg();
		if (services == null) {
			return;
		}
		boolean filter = checkIconStr != null && checkIconStr.length() > 0;
		for (SVGModelInfo model : services) {
			if (filter && !checkIconStr.equals(model.getStype())) {
				continue;
			}
			float x = model.getCenterX(), y = model.getCenterY();
			// Only the center is tested against the visible area.
			if (!visible.contains(x, y)) {
				continue;
			}
			// E.g. at scale 2 an icon spans 32 / 2 = 16 map units, or 24 when filtered.
			float half = (filter ? ICON_SIZE * 1.5f : ICON_SIZE) / scale / 2;
			Bitmap bitmap = SvgIconHelper.getBitmapByStype(mActivity, model.getStype());
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, new RectF(x - half, y - half, x + half, y + half), new Paint(Paint.FILTER_BITMAP_FLAG));
			} else {
				// Without a bitmap a small dot of radius half/2 marks the place.
				canvas.drawCircle(x, y, half / 2, fill(Color.rgb(0x60, 0x7d, 0x8b)));
			}
		}
	}

	/**
	 * 店名写在店铺中央（只显示 logo 的不写）；首页地图上写建筑名（location 为 "建筑名-建筑id"）
	 */
	private void drawNames(List<SVGModelInfo> list, RectF visible) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x33, 0x33, 0x33));
		paint.setTextAlign(Paint.Align.CENTER);
		// TEXT_SIZE times density, halved, then divided by scale; e.g. density 2 at scale 1 gives
		// 24.
		paint.setTextSize(TEXT_SIZE * mActivity.getResources().getDisplayMetrics().density / 2 / scale);
		for (SVGModelInfo model : list) {
			String name = null;
			if (isShouye && MapConfig.SERVICE_TYPE_SHOUYELOU_17.equals(model.getStype()) && model.getLocation() != null) {
				// Only the part before the first '-' is drawn; a location without '-' is drawn
				// whole.
				name = model.getLocation().split("-")[0];
			} else if (MapConfig.SERVICE_TYPE_DIANPU_0.equals(model.getStype())
					&& !MapConfig.DISPLAY_LOGO_1.equals(model.getDisplay())) {
				name = model.getShop_name();
			}
			float x = model.getCenterX(), y = model.getCenterY();
			if (name == null || name.length() == 0 || !visible.contains(x, y)) {
				continue;
			}
			// 比店铺宽太多的名字不写，避免压住相邻店铺
			if (paint.measureText(name) > model.getWidth() * 1.5f) {
				continue;
			}
			// Shifting by half of ascent plus descent centers the text vertically on y.
			canvas.drawText(name, x, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	/**
	 * 画本层的导航路线，并让一个点沿路线移动；走到终点后结束本次导航动画
	 */
	private void drawNavigation() {
		if (naviCoordinateList == null || naviCoordinateList.size() == 0) {
			return;
		}
		List<float[]> points = new ArrayList<float[]>();
		for (CoordinateBean coordinate : naviCoordinateList) {
			String z = coordinate.getZ();
			// Coordinates tagged with another floor are dropped, while an empty or missing z is
			// kept on every floor; unparsable points are skipped.
			if (z != null && z.length() > 0 && !z.equals(String.valueOf(floorId))) {
				continue;
			}
			try {
				points.add(new float[]{Float.parseFloat(coordinate.getX()), Float.parseFloat(coordinate.getY())});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (points.size() == 0) {
			return;
		}
		Path line = new Path();
		// The start point joins the route only on its start floor and only when both its
		// coordinates are positive.
		if (naviPoint != null && naviPoint.getFloorStart() == floorId && Math.min(naviPoint.getmNavStartPointX(), naviPoint.getmNavStartPointY()) > 0) {
			points.add(0, new float[]{naviPoint.getmNavStartPointX(), naviPoint.getmNavStartPointY()});
		}
		line.moveTo(points.get(0)[0], points.get(0)[1]);
		for (int i = 1; i < points.size(); i++) {
			line.lineTo(points.get(i)[0], points.get(i)[1]);
		}
		Paint paint = stroke(Color.rgb(0x1e, 0x88, 0xe5), LINE_WIDTH);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		canvas.drawPath(line, paint);

		float[] start = points.get(0);
		float[] end = points.get(points.size() - 1);
		drawPoint(start[0], start[1], Color.rgb(0x43, 0xa0, 0x47));
		drawPoint(end[0], end[1], Color.rgb(0xe5, 0x39, 0x35));

		// 移动点：第一次从起点出发，之后从上一帧的位置继续
		float[] active;
		// Null counts as the first frame; the callback is told to clear the flag so later frames
		// advance from the stored point.
		if (bIsFirstNavigationActive == null || bIsFirstNavigationActive) {
			active = start;
			if (svgCallback != null) {
				svgCallback.setIsFirstNavigationActive(false);
			}
		} else {
			// Step in map units: NAVI_STEP screen pixels divided by scale.
			active = advance(points, navigationActivePointPreX, navigationActivePointPreY, NAVI_STEP / scale);
		}
		// Running past the route end sets the flag again, so the next run starts at the beginning,
		// and ends the navigation.
		if (active == null) {
			if (svgCallback != null) {
				svgCallback.setIsFirstNavigationActive(true);
				svgCallback.finishNaving();
			}
			return;
		}
		canvas.drawCircle(active[0], active[1], POINT_RADIUS * 0.6f / scale, fill(Color.WHITE));
		canvas.drawCircle(active[0], active[1], POINT_RADIUS * 0.6f / scale, stroke(Color.rgb(0x1e, 0x88, 0xe5), 3f));
		if (svgCallback != null) {
			// The position is kept only through the callback and comes back through the setters on
			// the next frame.
			svgCallback.setNavigationActivePointPre(active[0], active[1]);
		}
	}

	/**
	 * 从折线上离 (x, y) 最近的位置沿线前进 step，走过终点时返回 null
	 */
	private float[] advance(List<float[]> points, float x, float y, float step) {
		// First finds the closest point on any segment to (x, y) as a segment index plus fraction
		// t, keeping the earlier segment on ties.
		int segment = 0;
		float bestT = 0;
		double best = Double.MAX_VALUE;
		for (int i = 0; i + 1 < points.size(); i++) {
			float[] a = points.get(i), b = points.get(i + 1);
			float dx = b[0] - a[0], dy = b[1] - a[1];
			float len2 = dx * dx + dy * dy;
			float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len2));
			float px = a[0] + t * dx, py = a[1] + t * dy;
			double d = Math.hypot(px - x, py - y);
			if (d < best) {
				best = d;
				segment = i;
				bestT = t;
			}
		}
		// Then walks forward spending step along the remaining lengths; e.g. for points (0,0),
		// (10,0), (10,10) from (8,0) with step 5, 2 units finish the first segment and 3 remain,
		// giving (10,3).
		float remain = step;
		for (int i = segment; i + 1 < points.size(); i++) {
			float[] a = points.get(i), b = points.get(i + 1);
			float len = (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
			float from = i == segment ? bestT * len : 0;
			// Zero-length segments are passed over without using any step.
			if (from + remain <= len && len > 0) {
				float t = (from + remain) / len;
				return new float[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
			}
			remain -= len - from;
		}
		return null;
	}

	/**
	 * 位置点从上次画的位置（Pre）向实际位置平滑移动，相差不到 1 时对齐，MapThread 据此停止重绘
	 */
	private void drawLocation(LocationBean bean, int color) {
		// Coordinates of 0 or below mean no position, so nothing is drawn.
		if (bean == null || bean.getmLocationLeft() <= 0 || bean.getmLocationTop() <= 0) {
			return;
		}
		float left = bean.getmLocationLeft(), top = bean.getmLocationTop();
		float preLeft = bean.getmLocationLeftPre(), preTop = bean.getmLocationTopPre();
		// A Pre of 0 means not drawn yet and jumps straight to the target; otherwise the point
		// halves the gap each frame, e.g. from 100 toward 140 it goes 120, 130, 135 and so on,
		// snapping once both gaps are under 1.
		if (preLeft == 0 || preTop == 0 || (Math.abs(left - preLeft) < 1 && Math.abs(top - preTop) < 1)) {
			preLeft = left;
			preTop = top;
		} else {
			preLeft += (left - preLeft) / 2;
			preTop += (top - preTop) / 2;
		}
		bean.setmLocationLeftPre(preLeft);
		bean.setmLocationTopPre(preTop);
		// Translucent halo of twice the point radius under the point.
		canvas.drawCircle(preLeft, preTop, POINT_RADIUS * 2 / scale, fill(Color.argb(50, Color.red(color), Color.green(color), Color.blue(color))));
		drawPoint(preLeft, preTop, color);
	}

	private void drawPoint(float x, float y, int color) {
		canvas.drawCircle(x, y, POINT_RADIUS / scale, fill(Color.WHITE));
		canvas.drawCircle(x, y, POINT_RADIUS * 0.7f / scale, fill(color));
	}

	/**
	 * 屏幕可见区域换算成地图坐标
	 */
	private RectF getVisibleRect() {
		// Maps the screen rectangle through the inverse of the canvas matrix; without a surface
		// size, or with a matrix that cannot be inverted, everything counts as visible.
		RectF rect = new RectF(0, 0, surfaceWidth, surfaceHeight);
		Matrix inverse = new Matrix();
		if (surfaceWidth > 0 && surfaceHeight > 0 && canvas.getMatrix().invert(inverse)) {
			inverse.mapRect(rect);
			return rect;
		}
		return new RectF(-Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
	}

	private Paint fill(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		return paint;
	}

	/**
	 * Width is given in screen pixels and divided by scale, e.g. 3 at scale 1.5 is 2 map units.
	 */
	private Paint stroke(int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(width / scale);
		return paint;
	}

	/**
	 * Null or non-numeric ids become 0, which the id comparisons above treat as no id.
	 */
	private long toLong(String id) {
		try {
			return Long.parseLong(id);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setSvgCallback(MapFragment.SVGCallback svgCallback) {
		this.svgCallback = svgCallback;
	}

	public void setClickPoint(Point clickPoint) {
		this.clickPoint = clickPoint;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public void setmChildLocationPoint(LocationBean childLocation) {
		this.childLocation = childLocation;
	}

	public void setNaviPoint(NaviPointBean naviPoint) {
		this.naviPoint = naviPoint;
	}

	public void setNaviCoordinateList(List<CoordinateBean> naviCoordinateList) {
		this.naviCoordinateList = naviCoordinateList;
	}

	public void setScale(float scale) {
		if (scale > 0) {
			this.scale = scale;
		}
	}

	public void setListParkingNull(List<Long> listParkingNull) {
		this.listParkingNull = listParkingNull;
	}

	public void setParkingMineID(long parkingMineID) {
		this.parkingMineID = parkingMineID;
	}

	public void setParkingMineIDTemp(long parkingMineIDTemp) {
		this.parkingMineIDTemp = parkingMineIDTemp;
	}

	public void setParkingNullID(long parkingNullID) {
		this.parkingNullID = parkingNullID;
	}

	public void setParkingNotNullID(long parkingNotNullID) {
		this.parkingNotNullID = parkingNotNullID;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setParkingType(int parkingType) {
		this.parkingType = parkingType;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public void setShopSelectedId(long shopSelectedId) {
		this.shopSelectedId = shopSelectedId;
	}

	public void setShopSelectedAddress(String shopSelectedAddress) {
		this.shopSelectedAddress = shopSelectedAddress;
	}

	public void setScrollToShopSelectedIdFirst(Boolean scrollToShopSelectedIdFirst) {
		this.scrollToShopSelectedIdFirst = scrollToShopSelectedIdFirst;
	}

	public void setSurfaceHeight(int surfaceHeight) {
		this.surfaceHeight = surfaceHeight;
	}

	public void setSurfaceWidth(int surfaceWidth) {
		this.surfaceWidth = surfaceWidth;
	}

	public void setbIsFirstNavigationActive(Boolean bIsFirstNavigationActive) {
		this.bIsFirstNavigationActive = bIsFirstNavigationActive;
	}

	public void setmNavigationActivePointPreX(float navigationActivePointPreX) {
		this.navigationActivePointPreX = navigationActivePointPreX;
	}

	public void setmNavigationActivePointPreY(float navigationActivePointPreY) {
		this.navigationActivePointPreY = navigationActivePointPreY;
	}

	public void setCheckIconStr(String checkIconStr) {
		this.checkIconStr = checkIconStr;
	}

	public void setIsTouchEnd(Boolean isTouchEnd) {
		this.isTouchEnd = isTouchEnd;
	}

	public void setIsShouye(boolean isShouye) {
		this.isShouye = isShouye;
	}
}
