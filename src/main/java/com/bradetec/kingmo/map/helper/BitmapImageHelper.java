package com.bradetec.kingmo.map.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.bradetec.kingmo.map.MapConfig;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads bitmaps from the network with a three-level cache (memory, soft references, SD card).
 */
public class BitmapImageHelper {
	private static final String TAG = "BitmapImageHelper";
	/**
	 * Limit for the first level; the put that makes the size exceed it evicts the least recently
	 * accessed entry.
	 */
	static int MAX_CAPACITY = 10;
	/**
	 * Evaluated once when the class loads.
	 */
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory()
			+ "/" + MapConfig.PAKAGENAME + "/cachebitmap";

	/**
	 * First-level cache in access order; entries evicted beyond MAX_CAPACITY move to the second-level cache
	 */
	private static HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
			MAX_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			// Runs after every put; with MAX_CAPACITY 10 the 11th entry pushes the eldest into the
			// soft-reference level instead of dropping it.
			if (size() > MAX_CAPACITY) {
				mSecondLevelCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};
	/**
	 * Second-level cache of soft references
	 */
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	Context context;
	FileUtil fileUtil;

	public BitmapImageHelper(Context context) {
		this.context = context;
		fileUtil = new FileUtil(this.context);
	}

	/**
	 * Cache key is the 32-character lowercase hex MD5 of the string; if hashing throws, null is
	 * returned, including for a null info.
	 */
	public String getMD5(String info) {
		String resultStr = null;
		try {
			MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(info.getBytes());
			resultStr = getHashString(md);
		} catch (Exception e) {
		}
		return resultStr;
	}

	private String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Two hex digits per byte, high nibble first, so 0x0A gives "0a" and negative bytes
			// like 0xF3 give "f3".
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString().toLowerCase();
	}

	/**
	 * Loads a bitmap from the cache or, failing that, synchronously from the network
	 * 
	 * @param imagePath
	 *            network address of the image
	 */
	public Bitmap getBitmap(final String imagePath) {
		Log.i(TAG, "getBitmap begin:" + System.currentTimeMillis());
		final String key = getMD5(imagePath);// set it's md5 string as it's key
												// to store in hash
		Bitmap bit = this.getBitmapFromCache(key);
		// On a miss the download runs on the calling thread, so this must not be called from the
		// UI thread.
		if (bit == null) {
			HttpURLConnection conn = null;
			try {
				InputStream inStream = null;
				URL url = new URL(imagePath);
				conn = (HttpURLConnection) url.openConnection();
				// Only connecting is limited to 3 s; reading uses the default timeout.
				conn.setConnectTimeout(3 * 1000);
				// Only a 200 response is decoded and cached; any other code returns null.
				if (conn.getResponseCode() == 200) {
					inStream = conn.getInputStream();
					bit = BitmapFactory.decodeStream(inStream);
					// Add to cache for latter use
					synchronized (mFirstLevelCache) {
						mFirstLevelCache.put(key, bit);
					}
					fileUtil.saveBmpToSd(IMAGE_PATH, bit, key);
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {				
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		Log.i(TAG, "getBitmap end:" + System.currentTimeMillis());
		return bit;
	}

	/**
	 * Shows a bitmap from the cache or loads it from the network on a background thread
	 * 
	 * @param imagePath
	 *            network address of the image
	 * @param imageView
	 *            view that shows the bitmap
	 */
	public void displayBitmap(final String imagePath, final ImageView imageView) {
		Log.i(TAG, "getBitmap begin:" + System.currentTimeMillis());
		final String key = getMD5(imagePath);// set it's md5 string as it's key
												// to store in hash
		Bitmap bit = this.getBitmapFromCache(key);
		if (bit == null) {
			// Bound to the looper of the calling thread, which therefore must have one; the bitmap
			// is delivered and set on that thread.
			final Handler handler = new Handler() {

				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					Bitmap bit = (Bitmap) msg.obj;
					imageView.setImageBitmap(bit);
				}

			};
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bit = null;
					HttpURLConnection conn = null;
					try {
						InputStream inStream = null;
						URL url = new URL(imagePath);
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(3 * 1000);
						// Non-200 responses and exceptions send no message, so imageView keeps
						// whatever it already shows.
						if (conn.getResponseCode() == 200) {
							inStream = conn.getInputStream();
							bit = BitmapFactory.decodeStream(inStream);
							synchronized (mFirstLevelCache) {
								mFirstLevelCache.put(key, bit);
							}
							fileUtil.saveBmpToSd(IMAGE_PATH, bit, key);
							Message msg = new Message();
							msg.obj = bit;
							handler.sendMessage(msg);// 通知handler刷新UI
						}
						if (inStream != null) {
							inStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}).start();// 开启线程访问网络
		} else {
			imageView.setImageBitmap(bit);
		}
		Log.i(TAG, "getBitmap end:" + System.currentTimeMillis());
	}

	/**
	 * Only the memory levels are cleared; files on the SD card stay and are still found by
	 * getBitmapFromCache.
	 */
	public static void clearCache() {
		mFirstLevelCache.clear();
		mSecondLevelCache.clear();
		Log.i(TAG, "\ufffd\ufffd\u057b\ufffd\ufffd\ufffd...");
	}

	// Looks the key up in memory, then soft references, then the SD card
	public Bitmap getBitmapFromCache(String flag) {
		Bitmap bitmap = null;
		bitmap = getFromFirstLevelCache(flag);
		if (bitmap == null) {
			bitmap = getFromSecondLevelCache(flag);
			if (bitmap == null) {
				// An SD card hit is not put back into memory, so each later lookup reads the card
				// again.
				bitmap = this.getFromThirdLevelCache(flag);
			}
		}
		return bitmap;
	}

	// Re-inserts a hit so it becomes the most recent entry
	private Bitmap getFromFirstLevelCache(String flag) {
		synchronized (mFirstLevelCache) {
			final Bitmap bitmap = mFirstLevelCache.get(flag);
			if (bitmap != null) {
				mFirstLevelCache.remove(flag);
				mFirstLevelCache.put(flag, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	// Drops entries whose bitmap has been collected
	private Bitmap getFromSecondLevelCache(String flag) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softBitmap = mSecondLevelCache.get(flag);
		if (softBitmap != null) {
			bitmap = softBitmap.get();
			// A cleared reference means the bitmap was reclaimed; removing the entry stops later
			// lookups from checking it again.
			if (bitmap == null) {
				mSecondLevelCache.remove(flag);
			}
		}
		return bitmap;
	}

	// SD card cache
	private Bitmap getFromThirdLevelCache(String flag) {
		return fileUtil.getBitmapFromSD(IMAGE_PATH, flag);
	}
}
