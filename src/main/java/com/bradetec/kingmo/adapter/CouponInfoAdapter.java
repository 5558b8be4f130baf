/*
 * Shows coupons as rows of alternating color with icon, name, use condition and end date, and
 * opens a detail screen when a row is tapped. getView builds the icon URL from the APIHostInfo
 * schema, host and context path. It also attaches a click listener that captures the coupon id. On
 * click, getIds collects the ids of the non-null coupons in the shared list. When there are any, a
 * nested view-pager browser opens at this coupon's index; otherwise a single coupon-info page
 * opens.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.weibo.util.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<CouponInfo> list;
	/**
	 * Supplies the schema, host and context path used to turn each coupon's icon path into a full
	 * URL.
	 */
	private APIHostInfo apiHostInfo;

	
	public CouponInfoAdapter(Context context, List<CouponInfo> list, APIHostInfo apiHostInfo) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.apiHostInfo = apiHostInfo;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.layout_coupon_list_item, null);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_preferential_description= (TextView) convertView
					.findViewById(R.id.preferential_description);
			holder.tv_useful_time= (TextView) convertView
					.findViewById(R.id.useful_time);
			holder.ll_background = (LinearLayout) convertView
					.findViewById(R.id.ll_background);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions get the content background and odd positions the plain one. Both branches
		// set a color, so a recycled row never keeps its old one.
		if (position % 2 == 0) {
			holder.ll_background.setBackgroundColor(context.getResources()
					.getColor(R.color.backgroundContentColor));
		} else {
			holder.ll_background.setBackgroundColor(context.getResources()
					.getColor(R.color.backgroundColor));
		}
		CouponInfo couponInfo = list.get(position);
		// For a null entry, a recycled row keeps whatever views and click listener it last held.
		if (couponInfo != null) {
			String img = JSONTools.formatURL(couponInfo.getIcon(), apiHostInfo.getSchema(), apiHostInfo.getHost(),
					apiHostInfo.getContextPath(), 720);
			BitmapShowHelper.show(context, holder.iv_image, img);
			holder.tv_name.setText(couponInfo.getName());
			String price = couponInfo.getPrice();
			String integral = couponInfo.getUseCredit();
			try {
				double price_double = Double.parseDouble(price);
				double integral_double = Double.parseDouble(integral);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			holder.tv_preferential_description.setText(couponInfo.getUseCondition());
			// The end date goes through TimeStampUtil.toDate and is appended to the validity
			// label.
			holder.tv_useful_time.setText("有效期至:"+ TimeStampUtil.toDate(couponInfo.getEndDate()));

			// The id is copied into a final local so the anonymous listener can capture it. The
			// listener is replaced on every bind, so a recycled row opens the coupon it now shows.
			final int id = couponInfo.getId();
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps that FastClickUtil reports as too quick after a previous one are
					// ignored.
					if (!FastClickUtil.isFastClick()) {
						List<Integer> ids = getIds();
						// The ids are gathered at click time, so the pager reflects the list as it
						// is now. getIds skips null entries, so the pager starts at this coupon's
						// index in ids.
						if (ids != null && ids.size() > 0) {
							BrowserViewPagerParamterInfo browserViewPagerParamterInfo = new BrowserViewPagerParamterInfo();
							browserViewPagerParamterInfo.setType(3);
							browserViewPagerParamterInfo.setIds(ids);
							// For a list [A(id 5), null, B(id 9)], ids is [5, 9], so tapping B
							// gives position 1, not its list position 2.
							browserViewPagerParamterInfo.setPosition(ids.indexOf(id));
							ActivityStartHelper.goActivityWhickNestViewPagerBrowserfragment(context, context.getString(R.string.fragment_coupon_detail_title), true, false, v, browserViewPagerParamterInfo);

						} else {
							// Reached when getIds yields nothing, such as when the list has become
							// null or holds only null entries at click time.
							new TemplatePagesHelper(context).goActivityCouponInfo(context, id, v);
						}

					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Returns a new list of the ids of non-null coupons in list order. A null list gives an empty
	 * list. An exception in the loop is printed, and whatever was collected so far is returned.
	 */
	private List<Integer> getIds(){
		List<Integer> ids = new ArrayList<Integer>();

		try {
			if (list != null) {
				for (CouponInfo couponInfo : list) {
					if (couponInfo != null) {
						ids.add(couponInfo.getId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	static class ViewHolder {
		private ImageView iv_image;
		private TextView tv_name, tv_preferential_description,tv_useful_time;
		private LinearLayout ll_background;
	}
}
