/*
 * Loads the floor maps once into a static shared list and serves them by file name. It also stores
 * a map's size, file name and model list in SharedPreferences and writes its layer bitmaps as
 * image files. Loading is handed to MapDataHelper along with an SVGLoadCallback; creating that
 * callback resets the shared list, and its loaders build each SVG off the main thread. Update and
 * reload show a dialog, and their inner counting callbacks dismiss it once successes plus failures
 * equal the total they were given. An update also ends after 30 seconds.
 */
package com.bradetec.kingmo.map.svg;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.callback.ReloadCallback;
import com.bradetec.kingmo.map.helper.BitmapImageHelper;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.helper.ToastHelper;
import com.bradetec.library.utils.FileUtil;
import com.bradetec.library.utils.MD5;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * SVG
 * 
 * 一次获取所有地图并存好
 * 切换楼层时直接获取
 */

public class SVGHelper {

	/**
	 * This is part of every preferences file name, so changing it points reads at new, empty
	 * files.
	 */
	private final String SP_VERSION = "1.002";
	/**
	 * Each map gets its own preferences file, named with this prefix plus the MD5 of its file
	 * name.
	 */
	private final String SP_NAME = "SVG_SP_" + SP_VERSION + "_";
	private final String SP_KEY_WIDTH = "SVG_WIDTH";
	private final String SP_KEY_HEIGHT = "SVG_HEIGHT";
	private final String SP_KEY_FILENAME = "SVG_FILENAME";
	private final String SP_KEY_LIST = "SVG_LIST";

	private final String TAG = "SVGHelper";
	/**
	 * 30 seconds, after which updateSVG ends the update even if downloads have not reported.
	 */
	private final int MAX_WAITTIME_UPDATE = 30 * 1000;
	/**
	 * The map most recently built, found or saved by this instance.
	 */
	SVG svg;
	Context context;

	/** 存所有的地图 */
	private static List<SVG> mSvgList;

	/**
	 * 后台异步初始化地图数据 （ 服务器地址/assets）
	 * 
	 * @param context
	 */
	public void initSVGInBackground(Context context) {
		this.context = context;
		// Loads only while the shared list is null. Once any SVGLoadCallback has been created,
		// later calls do nothing until clearSVG.
		if (mSvgList == null) {
			MapDataHelper mapHelper = new MapDataHelper(context,
					new SVGLoadCallback());
			mapHelper.init();
		}
	}

	/**
	 * 更新地图 （ 服务器地址）
	 * 
	 * @param context
	 */
	public void updateSVG(Context context, Dialog mDialog) {
		this.context = context;
		try {

			// 显示dialog
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SVGUpdateCallback callback = new SVGUpdateCallback(mDialog);

		MapDataHelper mapHelper = new MapDataHelper(context,
				new SVGLoadCallback(), true, callback);

		/** 强制更新地图数据 */
		mapHelper.init();

		// When the timer fires, isEnd keeps updateEnd from dismissing and toasting a second time
		// if counting already finished.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				callback.updateEnd();

			}
		}, this.MAX_WAITTIME_UPDATE);
	}

	/**
	 * 重新加载地图 （ 服务器地址）
	 * 
	 * @param context
	 */
	public void reloadSVG(Context context, Dialog mDialog,
			ReloadCallback mapcallback) {
		this.context = context;
		try {
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reload has no timer; the dialog stays up until the counts add up.
		SVGReloadCallback callback = new SVGReloadCallback(context, mDialog,
				mapcallback);
		MapDataHelper mapHelper = new MapDataHelper(context,
				new SVGLoadCallback(), callback);
		mapHelper.init();
	}

	/**
	 * 清理所有地图数据（保留SharedPreferences中的数据）
	 */
	public void clearSVG() {
		// Nulling the list lets the next initSVGInBackground load the maps again.
		mSvgList = null;
	}

	/**
	 * 获取地图 从list拿数据
	 * 
	 * @param filename
	 * @return
	 */
	public SVG readSVGFromList(String filename) {
		// Returns the first map whose file name equals the argument.
		if (mSvgList != null) {
			for (int i = 0; i < mSvgList.size(); i++) {
				SVG svg = mSvgList.get(i);
				if (svg.getSvgFile().equals(filename)) {
					this.svg = svg;
					break;
				}
			}
		}
		return svg;
	}

	/**
	 * 保存地图 至sp
	 * 
	 * @param context
	 * @param svg
	 */
	public void saveSVG(Context context, SVG svg) {
		this.svg = svg;
		this.context = context;
		try {
			if (svg != null) {

				// Mode 0 is Context.MODE_PRIVATE.
				SharedPreferences sp = context.getSharedPreferences(
						getSpnameByfileName(svg.getSvgFile()), 0);

				SharedPreferences.Editor editor = sp.edit();

				editor.putFloat(SP_KEY_WIDTH, svg.getWidth());

				editor.putFloat(SP_KEY_HEIGHT, svg.getHeight());

				editor.putString(SP_KEY_FILENAME, svg.getSvgFile());

				List<SVGModelInfo> list = svg.getListSvg();

				// The model list is stored as a single JSON string and parsed back with the same
				// type token in getSVG.
				String svgListJson = new Gson().toJson(list,
						new TypeToken<List<SVGModelInfo>>() {
						}.getType());

				editor.putString(SP_KEY_LIST, svgListJson);

				// commit writes synchronously, before any layer images are written.
				editor.commit(); // 提交！

				FileUtil util = new FileUtil();

				// Each non-null layer goes to a file named after the preferences name plus its
				// index plus ".jpg", for example SVG_SP_1.002_ then the MD5 then "2.jpg" for layer
				// 2.
				for (int index = 0; index <= 4; index++) {

					if (svg.getSvgBitmap(index) != null) {

						util.saveBmpToSd(BitmapImageHelper.IMAGE_PATH, svg.getSvgBitmap(index),
								 getSpnameByfileName(svg.getSvgFile()) + index
										+ ".jpg");

					}

				}

			}
		} catch (Exception e) {
			// Any failure is only logged, so the preferences may already be committed while the
			// images are only partly written.
			e.printStackTrace();
		}

	}

	/**
	 * 获取地图
	 * 
	 * @param context
	 * @param filename
	 * @return
	 */
	public SVG getSVG(Context context, String filename) {
		this.context = context;
		// A fresh SVG comes back with only size, file name and model list, and no bitmaps,
		// pictures or bounds.
		svg = new SVG();
		try {
			// For a file that was never saved, width and height read 0 and the file name reads
			// null.
			SharedPreferences sp = context.getSharedPreferences(
					getSpnameByfileName(filename), 0);

			svg.setHeight(sp.getFloat(SP_KEY_HEIGHT, 0));
			svg.setWidth(sp.getFloat(SP_KEY_WIDTH, 0));
			svg.setSvgFile(sp.getString(SP_KEY_FILENAME, null));

			String listJson = sp.getString(SP_KEY_LIST, null);
			L.i(TAG, "listJson:" + listJson);
			
			List<SVGModelInfo> list = new ArrayList<SVGModelInfo>();
			Gson mGson = new Gson();
			list = mGson.fromJson(listJson,
					new TypeToken<List<SVGModelInfo>>() {
					}.getType());

			svg.setListSvg(list);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than a partly filled map.
			svg = null;
		}
		return svg;
	}

	/**
	 * md5 sp文件名
	 * 
	 * @param filname
	 * @return
	 */
	private String getSpnameByfileName(String filname) {

		// For example, "floor1.svg" maps to "SVG_SP_1.002_" followed by the MD5 of "floor1.svg".
		return SP_NAME + MD5.getMD5(filname);
	}

	/**
	 * 在setting里面 完成更新后 统计
	 * 
	 *
	 */
	public class SVGReloadCallback {

		// 总的下载量
		int countTotal = 0;
		// 下载成功
		int countSuccess = 0;
		// 下载失败
		int countFail = 0;
		Dialog mDialog;

		Context mContext;

		ReloadCallback mapcallback;

		SVGReloadCallback(Context context, Dialog mDialog,
				ReloadCallback mapcallback) {
			this.mDialog = mDialog;

			mContext = context;
			this.mapcallback = mapcallback;

		}

		/**
		 * check runs only on a success or a failure, so the total must be set before the last
		 * outcome arrives or reload never ends.
		 */
		public void downTotal(int countTotal) {

			this.countTotal = countTotal;
			L.d(TAG, "countTotal" + this.countTotal);
		}

		public void downSuccess() {
			countSuccess++;

			L.d(TAG, "countSuccess" + this.countSuccess);
			check();
		}

		public void downFail() {
			countFail++;
			L.d(TAG, "countFail" + this.countFail);
			check();
		}

		private void check() {
			L.d(TAG, "check:countTotal" + countTotal + "countSuccess"
					+ countSuccess + "countFail" + countFail);
			// Fires when the counts reach the total, for example total 5 after 3 successes and 2
			// failures. Counters are not reset, so any further outcome overshoots and never fires
			// again.
			if (countTotal == (countSuccess + countFail)) {
				reloadEnd();
			}
		}

		/**
		 * Dismiss errors are swallowed so that mapcallback.reload still runs.
		 */
		public void reloadEnd() {

			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mapcallback.reload();

		}

	}

	/**
	 * 在setting里面 完成更新后 统计
	 * 
	 *
	 */
	public class SVGUpdateCallback {

		// 总的下载量
		int countTotal = 0;
		// 下载成功
		int countSuccess = 0;
		// 下载失败
		int countFail = 0;
		Dialog mDialog;
		/**
		 * Set on the first end, so the counting path and the 30-second timer cannot both dismiss
		 * and toast.
		 */
		boolean isEnd;

		SVGUpdateCallback(Dialog mDialog) {
			this.mDialog = mDialog;
			this.isEnd = false;
		}

		public void downTotal(int countTotal) {

			this.countTotal = countTotal;
			L.d(TAG, "countTotal" + this.countTotal);
		}

		public void downSuccess() {
			countSuccess++;

			L.d(TAG, "countSuccess" + this.countSuccess);
			check();
		}

		public void downFail() {
			countFail++;
			L.d(TAG, "countFail" + this.countFail);
			check();
		}

		/**
		 * A total of 0 never ends through here once any outcome has arrived; then only the timer
		 * ends the update.
		 */
		private void check() {
			L.d(TAG, "check:countTotal" + countTotal + "countSuccess"
					+ countSuccess + "countFail" + countFail);
			if (countTotal == (countSuccess + countFail)) {
				updateEnd();
			}
		}

		public void updateEnd() {
			if (!this.isEnd) {
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The toast uses the helper's context field, which holds the context from the
				// latest call that set it.
				ToastHelper.showToastShort(context, "地图更新完成");
				this.countTotal = 0;
				this.countSuccess = 0;
				this.countFail = 0;
				this.isEnd = true;
			}
		}

	}

	/**
	 * 获取地图数据 （ 服务器地址/assets）
	 * 
	 *
	 */
	public class SVGLoadCallback {

		public SVGLoadCallback() {
			// Every load, update or reload creates one of these, replacing the shared list with an
			// empty one before the new maps arrive. The maps' threads may add at the same moment,
			// so the list is a thread-safe one.
			mSvgList = new CopyOnWriteArrayList<SVG>();
		}

		/**
		 * Builds one map on its own thread and appends it when done. Across several calls, the
		 * list order follows finishing order rather than call order.
		 */
		public void loadSvg(final MapDataInfo map) {
			try {

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String fileName = map.getSvg_filename();
							SVG svg = new SVGBuilder()
									.build(map.getIsAssetFile(), fileName,
											null, context);

							// readSVGFromList sees a map only after this add, so a lookup made
							// while loading can miss it.
							mSvgList.add(svg);

							L.i(TAG, "load svg:" + fileName);
						} catch (Exception e) {
							// A map that fails to build is skipped, so the list can end up holding
							// fewer maps than requested.
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds every map one after another on a single thread, in list order.
		 */
		public void loadSvgList(final List<MapDataInfo> list) {

			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// A null list leaves the shared list empty.
							if (list != null) {
								for (int i = 0; i < list.size(); i++) {
									MapDataInfo map = list.get(i);
									String fileName = map.getSvg_filename();

									SVG svg = new SVGBuilder().build(
											map.getIsAssetFile(), fileName,
											null, context);

									mSvgList.add(svg);

									L.i(TAG, "load svg:" + fileName);
								}

							}
						} catch (Exception e) {
							// The catch is outside the loop, so the first failure stops the
							// remaining maps from loading.
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
