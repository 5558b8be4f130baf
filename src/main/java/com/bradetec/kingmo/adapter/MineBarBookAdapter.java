/*
 * Binds the member's bar bookings to list rows, drawing each booking's sn as a Code 128 barcode
 * and offering a cancel button. getView recycles rows through a ViewHolder kept in the view tag,
 * so every per-row setting is written again on each bind. The cancel button sends the member id
 * and sn through ApiPostOrPutHelper; on success it sends a broadcast rather than changing the
 * list. Tapping the barcode opens MyCardQRActivity with the sn. setImage filters the sn, then
 * calls CreateOneDCode to build the bitmap.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.MyCardQRActivity;
import com.bradetec.kingmo.bean.CancelBarBookRequest;
import com.bradetec.kingmo.bean.MineBarBook;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

public class MineBarBookAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<MineBarBook> list;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    /**
     * Member id passed at construction and put into every cancel request this adapter sends.
     */
    private int mMemberId;
	
    /**
     * 未使用
     */
    private static final int STATUS_NORMAL = 1;
    /**
     * 已经使用
     */
    private static final int STATUS_USED = 2;
    /**
     * 取消
     */
    private static final int STATUS_CANCEL = -1;
    
	public MineBarBookAdapter(Context mContext,List<MineBarBook> list,int memberId){
		this.mContext = mContext;
		this.list = list;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		mApiPostOrPutHelper = new ApiPostOrPutHelper(mContext);
		mMemberId = memberId;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder ;
		if (null == convertView) {
			holder = new ViewHolder();
			// Runs only when no row can be reused; the holder created here is stored as the tag so
			// later binds skip the findViewById lookups.
			convertView = mLayoutInflater.inflate(R.layout.layout_mine_bar_book, null);
			holder.date = (TextView) convertView.findViewById(R.id.tv_room);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_time);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.sn = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.scan = (ImageView) convertView.findViewById(R.id.iv_scan_number);
			holder.ll_cancel = convertView.findViewById(R.id.ll_cancel);
			holder.btn_cancel = convertView.findViewById(R.id.btn_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MineBarBook mineBarBook = this.list.get(position);
		if (null != mineBarBook) {
			holder.date.setText(mineBarBook.getBookDate());
			Long phone = mineBarBook.getMob();
			if (null != phone) {
				holder.phone.setText(String.valueOf(phone));
			} else {
				holder.phone.setText("");
			}
			
			// Only the three known codes change the label and the cancel panel; any other value
			// leaves both as the recycled row last set them.
			int status = mineBarBook.getStatus();
			if (status == STATUS_CANCEL) {
				holder.status.setText(R.string.string_status_cancel);
				
				holder.ll_cancel.setVisibility(View.GONE);
			} else if (status == STATUS_NORMAL) {
				holder.status.setText(R.string.string_status_normal);
				
				holder.ll_cancel.setVisibility(View.VISIBLE);
			} else if (status == STATUS_USED) {
				holder.status.setText(R.string.string_status_used);
				
				holder.ll_cancel.setVisibility(View.GONE);
			}
			final String sn = mineBarBook.getSn();
			holder.sn.setText(sn);

			setImage(sn, holder.scan);

			// Set again on each bind so the click captures this row's sn and not that of the
			// booking the view showed before.
			holder.btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CancelBarBookRequest request = new CancelBarBookRequest();
					request.setMemberId(mMemberId);
					request.setSn(sn);
					mApiPostOrPutHelper.cancelBarBook(request, new ApiPostOrPutResultCallback() {
						@Override
						public void onResult(int result) {
							// Only 0 counts as success here; any other result does nothing, so no
							// toast or broadcast is sent.
							if (result == 0) {
								// The adapter's own list is not updated; the row changes only if a
								// receiver of this action refreshes the data, using the sn and
								// STATUS_CANCEL extras.
								Intent intent = new Intent("broadcast_refresh_mine_bar_book");
								intent.putExtra("bookSn", sn);
								intent.putExtra("bookStatus", STATUS_CANCEL);
								mContext.sendBroadcast(intent);
								ToastHelper.showToastShort(mContext, R.string.string_quxiaochenggong);
							}
							
						}
					});
				}
			});
		}
		return convertView;
	}
	
	private void setImage(String sn, ImageView iv_scan) {
		// Cleared first because the view is recycled; without this a rejected or empty sn would
		// still show the previous row's barcode and open its code on tap.
		iv_scan.setImageDrawable(null);
		iv_scan.setOnClickListener(null);
		// A null sn gives size 0, so the loop is skipped. Any char from 0x4E00 up to 0x9EAE, the
		// CJK ideograph range, ends the method with the image left empty.
		for (int i = 0, size = sn == null ? 0 : sn.length(); i < size; i++) {
			int codePoint = sn.charAt(i);
			if ((0x4E00 <= codePoint) && (codePoint < 0x9EAF))  {
				// 包含汉字
	            ToastHelper.showToastShort(mContext, "无法显示条形码，条形码不能包含中文。");
	            return;
			}
		}
		
		Bitmap bmp = null;
		try {
			// A null or empty sn produces no bitmap, so the image and its click listener stay
			// cleared.
			if (sn != null && !"".equals(sn)) {
				bmp = CreateOneDCode(sn);
			}
		} catch (WriterException e) {
			// On a WriterException bmp stays null, so the row shows no barcode and has no tap
			// action.
			e.printStackTrace();
		}
		
		if (null != bmp) {
			iv_scan.setImageBitmap(bmp);
			iv_scan.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A rapid repeat tap, as FastClickUtil reports it, is dropped so the activity
					// is not started twice.
					if(FastClickUtil.isFastClick()){
						return;
					}else{
						Intent intent = new Intent(mContext, MyCardQRActivity.class);
						intent.putExtra("code", sn);
						mContext.startActivity(intent);
					}
				}
			});
		}
	}
	
	/**
	 * 生成一维码 使用Code128编码规则
	 */
	public Bitmap CreateOneDCode(String content) throws WriterException {
		// 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
		ScreenUtils screenUtils = new ScreenUtils(mContext);
		// Encoded at the final size so the bitmap is never scaled; width is screen width minus
		// 30dp, e.g. a 1080px screen at density 3 gives 1080 - 90 = 990, and height is 200px.
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.CODE_128, (int) screenUtils.getScreenWidth()-UnitUtil.dip2px(mContext,30), 200);

		// Size is read back from the matrix rather than reused from the request, so the pixel
		// array always matches what the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Entries default to 0, which is fully transparent in ARGB, so only the set modules become
		// opaque black and the background stays transparent.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Row-major index: with width 990, module x=5, y=2 lands at 2*990+5 = 1985.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// A stride of width matches the row-major layout filled above.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	static class ViewHolder {
		TextView date;
		TextView phone;
		TextView status;
		TextView sn;
		ImageView scan;
		View ll_cancel;
		View btn_cancel;
	}
}
