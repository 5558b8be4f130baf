/*
 * Binds a list of ShopChatPerson entries to rows that show a head image, a display name and a
 * description. Each inflated row is reused through a ViewHolder kept in its tag. The list is held
 * by reference, so getCount and getView read it as it is at call time.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.ShopChatPerson;
import com.bradetec.weibo.helper.common.BitmapShowHelper;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private List<ShopChatPerson> personList;
	private Context context;

	public ChatAdapter(Context context, List<ShopChatPerson> personList) {
		this.personList = personList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder from setTag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_list_item, null);
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.person_headimg);
			viewHolder.tv_person_job = (TextView) convertView
					.findViewById(R.id.person_job);
			viewHolder.tv_person_name = (TextView) convertView
					.findViewById(R.id.person_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShopChatPerson shopChatPerson = personList.get(position);

		try {
			// A null or empty head image falls back to the default drawable. The else branch also
			// keeps a recycled row from showing the previous person's image.
			if (shopChatPerson.getHeadImg() != null
					&& !shopChatPerson.getHeadImg().equals("")) {
				BitmapShowHelper.show(context, viewHolder.iv_image,
						shopChatPerson.getHeadImg());
			} else {
				viewHolder.iv_image.setImageResource(R.drawable.img_origin);
			}
			// The nickname is preferred, and the user name is shown when the nickname is null or
			// empty.
			if (shopChatPerson.getNickName() != null
					&& !shopChatPerson.getNickName().equals("")) {
				viewHolder.tv_person_name.setText(shopChatPerson.getNickName());
			} else {
				viewHolder.tv_person_name.setText(shopChatPerson
						.getUserName());
			}
			viewHolder.tv_person_job.setText(shopChatPerson.getVDescription());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_image;
		private TextView tv_person_name, tv_person_job;
	}
}
