/*
 * Backs a swipeable cart list in which each row shows one cart item, and sliding a row reveals a
 * delete view on its right side. The set of selected cart item ids is kept in mSelectedId. Taps on
 * a row's checkbox, plus and minus buttons and delete view call selectIndex/unSelectIndex, jia,
 * jian and deleteSelectId. These change the item list or the selection locally, send the matching
 * change through JiFenShangChengHelper, and report the selection to the fragment with
 * callback.selectChange. Only gifts with status NORMAL get an enabled checkbox and count controls;
 * rows with other statuses are greyed and show an overlay image. When a delete empties the list or
 * a server delete fails, callback.freshList asks the fragment to reload.
 */
package com.bradetec.kingmo.adapter.jifen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.bean.GiftCartItemInfo;
import com.bradetec.kingmo.fragment.details.GiftDetailsFragment;
import com.bradetec.kingmo.fragment.jifen.GouWuCheFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.slidelistview.SlideBaseAdapter;
import com.bradetec.library.view.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.List;

public class GouWuCheAdapter extends SlideBaseAdapter {
	private Context context;
	private List<GiftCartItemInfo> listItems;
	private LayoutInflater listInflater;
	private APIHostInfo apiHostInfo;
	/**
	 * Holds the ids of the selected cart items (GiftCartItemInfo.getId), not row positions.
	 * selectIndex refuses duplicates. selectAll and unSelectAll replace the list object, so a
	 * reference taken earlier from getSeletedId or passed to selectChange stops seeing later
	 * changes.
	 */
	private List<Integer> mSelectedId;
	/**
	 * These values are compared with Gift.getStatus(). Only NORMAL rows can be selected or have
	 * their count changed. OUT_OF_STOCK gets its own overlay image, and every other value,
	 * OFFSHELF included, shows the generic unavailable image.
	 */
	public static final int APP_ITEM_STATUS_OFFSHELF 		= -1;	// 下架
	public static final int APP_ITEM_STATUS_OUT_OF_STOCK	= -2;	// 缺货
	public static final int APP_ITEM_STATUS_NORMAL			= 1;	// 上架

	/**
	 * Receives the live selection through selectChange after each selection or count change, and
	 * freshList when the whole list must be reloaded.
	 */
	private GouWuCheFragment.GouWuCheSelectCallback callback;

	@Override
	public SlideListView.SlideMode getSlideModeInPosition(int arg0) {
		return super.getSlideModeInPosition(arg0);
	}

	@Override
	public int getFrontViewId(int arg0) {
		return R.layout.fragment_jifenshangcheng_gouwuche_zuhedui_lipin_item;
	}

	@Override
	public int getLeftBackViewId(int arg0) {
		return 0;
	}

	@Override
	public int getRightBackViewId(int arg0) {
		return R.layout.view_listview_delete;
	}

	/**
	 * Every row reports type 1, which lies inside the two types declared by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int arg0) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public GouWuCheAdapter(Context context, List<GiftCartItemInfo> listItems, APIHostInfo apiHostInfo,
						   GouWuCheFragment.GouWuCheSelectCallback callback) {
		super(context);
		this.context = context;
		this.listItems = listItems;
		listInflater = LayoutInflater.from(context);
		this.apiHostInfo = apiHostInfo;
		// The selection starts empty; the items' isChecked flags are only read by initSelectId.
		mSelectedId = new ArrayList<Integer>();
		this.callback = callback;
	}

	/**
	 * Appends the ids of items flagged as checked to the current selection without clearing it
	 * first, then reports the selection.
	 */
	private void initSelectId() {
		for(GiftCartItemInfo item: listItems) {
			if(item.isChecked()) {
				mSelectedId.add(item.getId());
			}
		}
		callback.selectChange(mSelectedId);
	}
	public List<Integer> getSeletedId() {
		return mSelectedId;
	}
	/**
	 * Selects items whose gift has status 1 and also items that have no gift attached. Unavailable
	 * gifts are left out, so their disabled checkboxes stay unticked after the redraw.
	 */
	public void selectAll() {
		mSelectedId = new ArrayList<Integer>();
		
		if(listItems != null && listItems.size() > 0) {
			for(int i = 0; i < listItems.size(); i++) {
				// The try around each item keeps one failing item from stopping the rest of the
				// loop.
				try {
					if(listItems.get(i).getGift() != null) {
						if(listItems.get(i).getGift().getStatus() == GouWuCheAdapter.APP_ITEM_STATUS_NORMAL) {
							mSelectedId.add(listItems.get(i).getId());
						}
					} else {
						mSelectedId.add(listItems.get(i).getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		callback.selectChange(mSelectedId);
		notifyDataSetChanged();
	}
	/**
	 * Adds the row's cart id if it is not already present. An out-of-range index is caught and
	 * only logged, and selectChange still fires. No redraw follows, because the clicked CheckBox
	 * has already toggled its own checked state.
	 */
	public void selectIndex(int index) {
		try {
			if(mSelectedId != null && listItems != null && listItems.size() > 0) {
				if(mSelectedId.contains(listItems.get(index).getId())) {
					return;
				}
				mSelectedId.add(listItems.get(index).getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.selectChange(mSelectedId);
	}
	public void unSelectIndex(int index) {
		try {
			if(mSelectedId != null && listItems != null && listItems.size() > 0) {
				if(mSelectedId.contains(listItems.get(index).getId())) {
					// Integer.valueOf makes this call remove(Object), which deletes the id value.
					// A raw int would call remove(int) and drop whatever entry sits at that index.
					mSelectedId.remove(Integer.valueOf(listItems.get(index).getId()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.selectChange(mSelectedId);
	}
	public void unSelectAll() {
		mSelectedId = new ArrayList<Integer>();

		callback.selectChange(mSelectedId);
		// The redraw makes every checkbox re-read the now empty selection.
		notifyDataSetChanged();
	}
	/**
	 * Decrements the count. When the result would reach zero (for example 1 → 0), the user is
	 * asked to confirm removal instead, and cancelling leaves the item at 1. Otherwise a -1 change
	 * is sent to the server with no result callback, and the local count drops at once.
	 */
	public void jian(final GiftCartItemInfo giftCartItemInfo) {
		int count = giftCartItemInfo.getCount() - 1;
		if(count <= 0) {
			SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.fragment_cshop_gouwuche_shifouyichu),
				new SweetDialogHelper.SweetDialogClickCallback() {
					@Override
					public void onClickCancel() {
					
					}
					@Override
					public void onClickConfirm() {
						// The server delete runs asynchronously while the local removal below
						// happens immediately. On success the list is reloaded only if it is now
						// empty; on failure it is always reloaded to match the server.
						new JiFenShangChengHelper(context).cartItemDelete(giftCartItemInfo.getId(), new HttpPostOrPutCallback<String>() {
							@Override
							public void onHttpSuccess(ResponseInfo<String> responseInfo) {
								boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
								if(isSuccess) {
									if(listItems == null || listItems.size() == 0) {
										callback.freshList();
									}
								}
							}

							@Override
							public void onHttpFailure(HttpException e, String s) {
								callback.freshList();
							}
						});
						// Drops the item from the selection and the list before the server
						// replies; the boxed id makes the selection use remove(Object).
						mSelectedId.remove(Integer.valueOf(giftCartItemInfo.getId()));
						listItems.remove(giftCartItemInfo);
						notifyDataSetChanged();
						callback.selectChange(mSelectedId);
					}
				});
		} else {
			// The -1 is a count delta. The request is given no callback, so its outcome never
			// changes the local count.
			new JiFenShangChengHelper(context).cartItemCountModify(giftCartItemInfo.getId(), -1);
			giftCartItemInfo.setCount(count);
			notifyDataSetChanged();
			callback.selectChange(mSelectedId);
		}
	}
	/**
	 * Has no upper bound: sends a +1 delta, bumps the local count, redraws, and re-reports the
	 * unchanged selection after the count change.
	 */
	public void jia(final GiftCartItemInfo giftCartItemInfo) {
		new JiFenShangChengHelper(context).cartItemCountModify(giftCartItemInfo.getId(), 1);
		int count = giftCartItemInfo.getCount() + 1;
		giftCartItemInfo.setCount(count);
		notifyDataSetChanged();
		callback.selectChange(mSelectedId);
	}
	/**
	 * The server delete is started, and the row is dropped locally right away; a failed delete
	 * reloads the list. An empty list triggers a full reload instead of a redraw.
	 */
	private void deleteSelectId(Integer id) {
		new JiFenShangChengHelper(context).cartItemDelete(id, new HttpPostOrPutCallback() {
			@Override
			public void onHttpSuccess(ResponseInfo responseInfo) {

			}

			@Override
			public void onHttpFailure(HttpException e, String s) {
				callback.freshList();
			}
		});
		// Finds the first item carrying this cart id. If none matches, the list and selection stay
		// as they are, but the redraw or reload below still runs.
		GiftCartItemInfo itemTemp = null;
		for(GiftCartItemInfo item : listItems) {
			if(item != null && item.getId() == id) {
				itemTemp = item;
				break;
			}
		}
		if(itemTemp != null) {
			listItems.remove(itemTemp);
			mSelectedId.remove(Integer.valueOf(itemTemp.getId()));
		}
		if(listItems.size() == 0) {
			callback.freshList();
		} else {
			notifyDataSetChanged();
		}
	}




	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the row position, not the cart item id.
		return position;
	}

	/**
	 * Takes every row's view from createConvertView instead of the incoming convertView and binds
	 * it only when the item has a gift. The checkbox state comes from membership in mSelectedId,
	 * not from the item's isChecked flag.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GiftCartItemInfo giftCartItemInfo = listItems.get(position);
		Boolean checked = false;
		if(mSelectedId != null && giftCartItemInfo != null && mSelectedId.contains(giftCartItemInfo.getId())) {
			checked = true;
		}


		if (giftCartItemInfo.getGift() != null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = createConvertView(position);
			viewHolder.rl_cart_item = (ViewGroup)convertView.findViewById(R.id.rl_cart_item);
			viewHolder.ll_shixiao = (LinearLayout)convertView.findViewById(R.id.ll_shixiao);
			viewHolder.iv_shixiao = (ImageView)convertView.findViewById(R.id.iv_shixiao);
			viewHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tv_value = (TextView)convertView.findViewById(R.id.tv_value);
			viewHolder.chk_item = (CheckBox) convertView.findViewById(R.id.chk_item);
			viewHolder.tv_count = (TextView)convertView.findViewById(R.id.tv_count);
			viewHolder.iv_jia = (ImageView)convertView.findViewById(R.id.iv_jia);
			viewHolder.iv_jian = (ImageView)convertView.findViewById(R.id.iv_jian);
			viewHolder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
			viewHolder.shop_desc_area = convertView.findViewById(R.id.shop_desc_area);
			viewHolder.delete = convertView.findViewById(R.id.tv_delete);
			viewHolder.pick_method = (TextView)convertView.findViewById(R.id.pick_method);
			viewHolder.ll_count_area = (LinearLayout)convertView.findViewById(R.id.ll_count_area);
			convertView.setTag(viewHolder);

			// Each field is bound in its own try, so a missing value skips only that field.
			try {
				final Gift gift = giftCartItemInfo.getGift();
				if(gift != null) {
					try {
						String img = gift.getIcon();
						if (img != null) {
							img = JSONTools.formatURL(img, apiHostInfo.getSchema(),
									apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
							BitmapShowHelper.show(context, viewHolder.iv_icon, img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String name = gift.getName();
						if (name != null) {
							viewHolder.tv_name.setText(name);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String value = gift.getUseCredit();
						if (value != null) {
							viewHolder.tv_value.setText(value + "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// A null pick method throws here and is caught, leaving the label as the
						// layout set it.
						if(gift.getPickMethod().equals("selfpickup")) {
							viewHolder.pick_method.setText("(需自提)");
						} else {
							viewHolder.pick_method.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The name, the description area and the icon all open GiftDetailsFragment
					// with the gift id under "id". FastClickUtil drops taps that come too close
					// together.
					viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!FastClickUtil.isFastClick()) {
								Bundle bundle = new Bundle();
								bundle.putInt("id", gift.getId());
								ActivityStartHelper.goActivityWhickNestSomefragment(context,
										GiftDetailsFragment.class, null, "bundle", bundle);
							}
						}
					});
					viewHolder.shop_desc_area.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!FastClickUtil.isFastClick()) {
								Bundle bundle = new Bundle();
								bundle.putInt("id", gift.getId());
								ActivityStartHelper.goActivityWhickNestSomefragment(context,
										GiftDetailsFragment.class, null, "bundle", bundle);
							}
						}
					});
					viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!FastClickUtil.isFastClick()) {
								Bundle bundle = new Bundle();
								bundle.putInt("id", gift.getId());
								ActivityStartHelper.goActivityWhickNestSomefragment(context,
										GiftDetailsFragment.class, null, "bundle", bundle);
							}
						}
					});
					// Only status 1 gets the count controls and an enabled checkbox. Its click
					// listener checks current membership, so each tap moves the id into or out of
					// mSelectedId.
					if(gift.getStatus() == APP_ITEM_STATUS_NORMAL) {

						viewHolder.ll_count_area.setVisibility(View.VISIBLE);
						viewHolder.chk_item.setEnabled(true);
						viewHolder.chk_item.setChecked(checked);
						viewHolder.chk_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(mSelectedId != null && mSelectedId.contains(giftCartItemInfo.getId())) {
									unSelectIndex(position);
								} else {
									selectIndex(position);
								}
							}
						});
						viewHolder.ll_shixiao.setVisibility(View.GONE);
						viewHolder.ll_shixiao.setOnClickListener(null);
					} else {
						// For an unavailable gift, the count controls are hidden, the checkbox is
						// disabled, the status text appears in parentheses, all text is greyed and
						// an overlay image is shown.
						viewHolder.ll_count_area.setVisibility(View.GONE);
						viewHolder.chk_item.setEnabled(false);
						try {
							viewHolder.tv_status.setText("(" + gift.getStatusText() + ")");
						} catch (Exception e) {
							e.printStackTrace();
						}

						greyTextView(viewHolder.rl_cart_item);	//全部灰掉

						// Status -2 gets the out-of-stock image; -1 and any other status apart
						// from 1 get the generic one.
						if(gift.getStatus() == APP_ITEM_STATUS_OUT_OF_STOCK) {
							BitmapShowHelper.showImageRes(context, viewHolder.iv_shixiao, R.mipmap.ic_gouwuche_quehuo);
							viewHolder.ll_shixiao.setVisibility(View.VISIBLE);
						} else {
							BitmapShowHelper.showImageRes(context, viewHolder.iv_shixiao, R.mipmap.ic_gouwuche_shixiao);
							viewHolder.ll_shixiao.setVisibility(View.VISIBLE);
						}
						viewHolder.ll_shixiao.setOnClickListener(null);
					}

					try {
						int count = giftCartItemInfo.getCount();
						viewHolder.tv_count.setText(count + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The plus, minus and delete listeners are set on every gift row; on
					// unavailable rows the plus and minus buttons sit inside the hidden count
					// area.
					viewHolder.iv_jia.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							jia(giftCartItemInfo);
						}
					});
					viewHolder.iv_jian.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							jian(giftCartItemInfo);
						}
					});
					viewHolder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							deleteSelectId(giftCartItemInfo.getId());
						}
					});



				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// Items without a gift get a view from createConvertView with nothing bound to it.
		if (giftCartItemInfo.getGift() == null) {
			convertView = createConvertView(position);
		}
        return convertView;
    }

	/**
	 * Walks the view tree depth-first and gives every TextView the low grey color. An EditText
	 * passes the TextView cast because it extends TextView, and image views are left as they are.
	 * A top-level view that is not a ViewGroup is ignored.
	 */
	public void greyTextView(View viewParent) {
		if (viewParent instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) viewParent;
			int num = viewGroup.getChildCount();
			for (int i = 0; i < num; i++) {
				View view = viewGroup.getChildAt(i);
				if (view instanceof ViewGroup) {
					greyTextView(view);
				} else if(view instanceof TextView || view instanceof EditText) {
					((TextView)view).setTextColor(context.getResources().getColor(R.color.textColorLowgrey));
				}else if (view instanceof ImageView) {
				}
			}
		}
	}

	/**
	 * Holds the child views looked up for one cart row; getView stores it as the row view's tag.
	 */
	public class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name,tv_value;
		public CheckBox chk_item;

		LinearLayout ll_count_area,ll_shixiao;
		ImageView iv_jian,iv_jia,iv_shixiao;
		TextView tv_count,tv_status;
		View shop_desc_area;
		TextView pick_method;
		View delete;
		ViewGroup rl_cart_item;
	}
	public class ViewHolder2 {
		public CheckBox chk_item;
		View v_margintop;
		TextView tv_suit_title, tv_suit_jifen, tv_suit_yuanxujifen;
		ImageView iv_suit_icon;
		ImageView iv_jian,iv_jia;
		TextView tv_count;
	}
}
