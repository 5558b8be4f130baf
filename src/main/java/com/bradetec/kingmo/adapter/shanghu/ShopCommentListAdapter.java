/*
 * Binds a list of shop comments to rows that show avatar, nickname, star rating, time and text. A
 * row is inflated once and reused through a ViewHolder stored in its tag, and each bind rewrites
 * every field so a recycled row never keeps old content. Relative avatar paths are expanded into
 * full URLs with the shared APIHostInfo before loading.
 */
package com.bradetec.kingmo.adapter.shanghu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.ShopCommentInfo;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.DateUtils;

import java.util.List;

/**
 * 商户/餐厅的评论列表：头像、昵称、评分、评论时间和内容
 * **/
public class ShopCommentListAdapter extends BaseAdapter {

	private List<ShopCommentInfo> list;
	private Context context;
	private APIHostInfo apiHostInfo;
	private LayoutInflater layoutInflater;

	public ShopCommentListAdapter(Context context, List<ShopCommentInfo> list, APIHostInfo apiHostInfo) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.list = list;
		this.apiHostInfo = apiHostInfo;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.layout_shop_comment_item, null);
			holder.iv_headimage = (ImageView) convertView.findViewById(R.id.iv_headimage);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rating_bar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopCommentInfo commentInfo = list.get(position);
		if (commentInfo != null) {
			String headImg = commentInfo.getHeadImg();
			if (headImg != null) {
				// formatURL joins the relative path with schema, host and context path, passing
				// 180 as its last argument; a null avatar falls back to the default user icon
				// instead.
				headImg = JSONTools.formatURL(headImg, apiHostInfo.getSchema(),
						apiHostInfo.getHost(), apiHostInfo.getContextPath(), 180);
				BitmapShowHelper.showInListView(context, holder.iv_headimage, headImg);
			} else {
				holder.iv_headimage.setImageResource(R.mipmap.user_icon_default);
			}
			holder.tv_name.setText(commentInfo.getNickname());
			holder.rating_bar.setRating(commentInfo.getScore());
			// commentTime is in seconds and is multiplied by 1000L to get milliseconds, which
			// keeps the product in long arithmetic; for example 1500000000 becomes 1500000000000.
			// Zero or negative times show blank text.
			if (commentInfo.getCommentTime() > 0) {
				holder.tv_time.setText(DateUtils.formatDate(commentInfo.getCommentTime() * 1000L, "yyyy-MM-dd HH:mm"));
			} else {
				holder.tv_time.setText("");
			}
			holder.tv_content.setText(commentInfo.getComments());
		}
		return convertView;
	}

	/**
	 * Holds the five views found once per inflated row, so rebinding skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView iv_headimage;
		TextView tv_name;
		RatingBar rating_bar;
		TextView tv_time;
		TextView tv_content;
	}
}
