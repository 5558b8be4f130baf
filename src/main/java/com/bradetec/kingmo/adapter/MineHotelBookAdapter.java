/*
 * Shows a user's hotel booking records in a list, one inflated row per HotelBookRecord, and lets a
 * booking still in progress be cancelled from its row. getView fills the cached row views from the
 * record. It derives the guest line, the arrival text and the booking time, and picks the status
 * text and cancel-row visibility from the status code. The cancel button sends the order id
 * through ApiPostOrPutHelper; on a zero result the record in the shared list is marked cancelled
 * and notifyDataSetChanged rebinds the rows. setImage and CreateOneDCode turn a string into a
 * CODE_128 barcode bitmap whose tap opens MyCardQRActivity with that string.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bradetec.kingmo.bean.HotelBookRecord;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

public class MineHotelBookAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list, and the status the
     * cancel callback writes into it, show up on the next getCount or getView.
     */
    private List<HotelBookRecord> list;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Status codes as the record reports them: 1 shows the booking-in-progress text with the
     * cancel row, and 2 shows the cancelled text and hides that row.
     */
    private static final int STATUS_BOOKING = 1;
    private static final int STATUS_CANCEL = 2;
    /**
     * Created once in the constructor from the adapter's context and shared by every row's cancel
     * button.
     */
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private int mMemberId;


    public MineHotelBookAdapter(Context context, List<HotelBookRecord> list) {
        this.mContext = context;
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Child views are looked up only for a newly inflated row; a recycled convertView brings
        // back the holder that setTag stored on it.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_mine_hotel_book, null);
            holder.orderId = (TextView) convertView.findViewById(R.id.tv_order_id);
            holder.name = (TextView) convertView.findViewById(R.id.tv_reserve_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.bookDate = (TextView) convertView.findViewById(R.id.tv_book_date);
            holder.roomType = (TextView) convertView.findViewById(R.id.tv_room_type);
            holder.roomCount = (TextView) convertView.findViewById(R.id.tv_room_count);
            holder.guestCount = (TextView) convertView.findViewById(R.id.tv_guest_count);
            holder.guestTitle = (TextView) convertView.findViewById(R.id.tv_guest_title);
            holder.arriveTime = (TextView) convertView.findViewById(R.id.tv_arrive_date);
            holder.stayDays = (TextView) convertView.findViewById(R.id.tv_stay_days);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.ll_cancel = convertView.findViewById(R.id.ll_cancel);
            holder.cancel = convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HotelBookRecord hotelBookRecord = list.get(position);
        if (hotelBookRecord != null) {
            holder.orderId.setText(hotelBookRecord.getOrderId());
            holder.name.setText(hotelBookRecord.getReserveName());
            holder.phone.setText(hotelBookRecord.getPhone());
            // The stored booking time is multiplied by 1000 before formatting, e.g. 1,600,000,000
            // becomes 1,600,000,000,000; the L suffix makes that product a long, so it cannot
            // overflow int.
            String bookTime = DateUtils.formatDate(hotelBookRecord.getBookTime() * 1000L, "yyyy-MM-dd HH:mm");
            holder.bookDate.setText(bookTime);
            holder.roomType.setText(hotelBookRecord.getRoomTypeName());
            holder.roomCount.setText(String.valueOf((hotelBookRecord.getNumRooms())));

            // string_guest_count is a format string that takes the adult count first and then the
            // child count.
            String guestCount = String.format(mContext.getString(R.string.string_guest_count), hotelBookRecord.getAdultCount(), hotelBookRecord.getChildCount());
            holder.guestCount.setText(guestCount);
            // Title, surname and first name are joined with single spaces; a null part appears as
            // the text null.
            String guestTitle = hotelBookRecord.getNameTitle() + " " + hotelBookRecord.getNameSur() + " " + hotelBookRecord.getNameFirst();
            holder.guestTitle.setText(guestTitle);
            // Takes the first ten characters of the start time and appends the arrival time; a
            // start time shorter than ten characters makes substring throw
            // StringIndexOutOfBoundsException.
            String arriveTime = hotelBookRecord.getStartTime().substring(0, 10) + " " + hotelBookRecord.getArrtime();
            holder.arriveTime.setText(arriveTime);
            holder.stayDays.setText(String.valueOf(hotelBookRecord.getNumberOfTimeUnits()));
            int status = hotelBookRecord.getStatus();

            if (status == STATUS_BOOKING) {//1.预定中
                holder.status.setText(R.string.string_yuyuezhong);
                holder.ll_cancel.setVisibility(View.VISIBLE);
            } else if (status == STATUS_CANCEL) {//2.预定取消
                holder.status.setText(R.string.string_yuyuequxiao);
                holder.ll_cancel.setVisibility(View.GONE);
            }

            // Copied to a final local so the anonymous listener can use it; the listener is
            // replaced on every bind, so a recycled row cancels its current record and not an
            // earlier one.
            final String orderId = hotelBookRecord.getOrderId();
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApiPostOrPutHelper.cancelHotelBook(orderId, new ApiPostOrPutResultCallback() {
                        @Override
                        public void onResult(int result) {
                            // Only result 0 counts as success; any other result leaves the record
                            // and the view unchanged and shows no message.
                            if (result == 0) {
                                ToastHelper.showToastShort(mContext, R.string.string_yuyueyiquxiao);
                                // position comes from this getView call, so the record updated is
                                // the one at that index when the request completes;
                                // notifyDataSetChanged then rebinds, showing the cancelled text
                                // and hiding the cancel row.
                                list.get(position).setStatus(STATUS_CANCEL);//已取消
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        return convertView;
    }

    /**
     * Draws sn as a barcode on iv_scan and makes the image open MyCardQRActivity with sn in the
     * code extra. A character whose code falls in the checked range stops it with a toast before
     * any encoding. A WriterException is printed and leaves the image unchanged, with no click
     * listener added.
     */
    private void setImage(final String sn, ImageView iv_scan) {
        Bitmap bmp = null;
        int size = sn.length();
        for (int i = 0; i < size; i++) {
            int c = sn.charAt(i);
            if (19968 <= c && c < 40623) {
                ToastHelper.showToastShort(mContext, "无法显示条形码，条形码不能包含中文。");
                return;
            }
        }
        if (sn != null && !"".equals(sn)) {
            try {
                bmp = CreateOneDCode(sn);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        if (bmp != null) {
            iv_scan.setImageBitmap(bmp);
            iv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FastClickUtil.isFastClick filters quick repeated taps, so a burst of taps
                    // does not start the activity once per tap.
                    if (!FastClickUtil.isFastClick()) {
                        Intent intent = new Intent(mContext, MyCardQRActivity.class);
                        intent.putExtra("code", sn);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Encodes sn as CODE_128 at the screen width less 30dp and at 200 pixels high; e.g. a
     * 1080-pixel-wide screen at density 3 asks for 1080 - 90 = 990 pixels. Throws WriterException
     * when ZXing cannot encode sn.
     */
    public Bitmap CreateOneDCode(String sn) throws WriterException {
        int i = (int) (new ScreenUtils(mContext)).getScreenWidth() - UnitUtil.dip2px(mContext, 30);
        int j = 200;

        BitMatrix matrix = new MultiFormatWriter().encode(sn,
                BarcodeFormat.CODE_128, i, j);
        // The size is read back from the matrix instead of reusing i and j, so the pixel array
        // matches whatever size the encoder returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels go row by row at y * width + x; unset cells stay 0, which in ARGB_8888 is fully
        // transparent, and set cells become opaque black.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }

            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Caches one row's child views so a recycled row skips findViewById; it is kept in the row's
     * tag.
     */
    static class ViewHolder {

        TextView bookDate;
        TextView name;
        TextView phone;
        TextView orderId;
        TextView roomType;
        TextView roomCount;
        TextView guestCount;
        TextView guestTitle;
        TextView arriveTime;
        TextView stayDays;
        TextView status;
        View cancel;
        View ll_cancel;//取消


    }
}
