/*
 * Binds a list of follow records to rows that show an avatar, a verification badge and a nickname,
 * and makes each row open a detail page for the person shown. The `type` field picks which side of
 * each record is displayed. With 1 the adapter reads the record's own user from the
 * `UserBaseResult` fields; with 2 it reads the followed user's fields. Inside either side, the
 * manager or member branch is chosen by comparing the stored user type with the `WeiboConstants`
 * values. Rows are recycled through a `ViewHolder` kept in each row view's tag.
 */
package com.bradetec.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.bean.FollowInfoResult;
import com.bradetec.weibo.bean.ManagerInfoSimple;
import com.bradetec.weibo.bean.MemberInfoSimple;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;

import java.util.List;

/**
 * 查看人员信息
 */
public class ShowPeopelAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to load images through `BitmapUtilHelper` and to build the `MsgHelper`
     * that formats names and starts detail screens.
     */
    private Context context;                        //运行上下文
    /**
     * The caller's list is kept as given and read on every `getCount` and `getView` call, so it
     * must not be null.
     */
    private List<FollowInfoResult> list;
    /**
     * Selects which person of each record is shown: 1 means the record's own user and 2 means the
     * followed user. The default of 1 is always replaced by the constructor argument.
     */
    private int type = 1;

    public ShowPeopelAdapter(Context context, List<FollowInfoResult> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The row count follows the list size directly, so the list's size at each call sets how
        // many rows are drawn.
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // A row is inflated and its child views looked up only when there is no recycled view. The
        // holder is stored in the tag so later binds skip `findViewById`.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.people_info_list_item, null);
            viewHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.nickname);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps its views in the holder, so every field set below must be set
            // again to overwrite the previous item's content.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FollowInfoResult item = list.get(position);
        // Type 1 shows the user who owns the record, taken from the base class fields.
        if(type == 1) {
            if (item.getUserType() == WeiboConstants.USER_TYPE_MANAGER) {
                final ManagerInfoSimple info = item.getManagerInfo();
                // The shop icon is loaded only when both the shop info and its icon are present.
                // Otherwise the default picture is set, so a recycled row never shows another
                // user's avatar.
                if (info.getShopInfo() != null && info.getShopInfo().getIcon() != null) {
                    //默认图显示
                    BitmapUtilHelper.getBitmapUtils(context).display(
                            viewHolder.mImageIcon, info.getShopInfo().getIcon());
                } else {
                    viewHolder.mImageIcon.setImageResource(R.mipmap.user_icon_default);
                }

                //判断是否显示认证
                if (item.getManagerInfo() != null && item.getManagerInfo().getvDescription() != null && !item.getManagerInfo().getvDescription().equals("")) {
                    // The badge is shown only when the manager has a non-null, non-empty
                    // `vDescription`. Otherwise it is hidden so a recycled row drops an earlier
                    // badge.
                    viewHolder.imgV.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgV.setVisibility(View.GONE);
                }
                //设置昵称
                viewHolder.tvName.setText(new MsgHelper(context).getUserName(info));

                //跳转详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // `info` is final and captured by this listener. Because a new listener
                        // replaces the old one on every bind, a recycled row opens the current
                        // item's manager page by its id.
                        new MsgHelper(context).startManagerInfoActivity(info.getId());
                    }
                });
            } else if (item.getUserType() == WeiboConstants.USER_TYPE_MEMBER) {
                final MemberInfoSimple info = item.getMemberInfo();
                // An empty head-image string is treated like a missing one and falls back to the
                // default picture.
                if (info.getHeadImg() != null && !info.getHeadImg().equals("")) {
                    //默认图显示
                    BitmapUtilHelper.getBitmapUtils(context).display(
                            viewHolder.mImageIcon, info.getHeadImg());
                } else {
                    viewHolder.mImageIcon.setImageResource(R.mipmap.user_icon_default);
                }

                //判断是否显示认证
                viewHolder.imgV.setVisibility(View.GONE);
                //设置昵称
                viewHolder.tvName.setText(new MsgHelper(context).getUserName(info));
                //跳转详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Opens the member detail page for the member captured when this row was
                        // bound.
                        new MsgHelper(context).startMemberInfoActivity(info.getId());
                    }
                });
            }

        } else if(type == 2){
            // Type 2 mirrors the type 1 logic but reads the followed user's type and info, so the
            // list shows whom each record follows.
            if (item.getFollowUserType() == WeiboConstants.USER_TYPE_MANAGER) {
                final ManagerInfoSimple info = item.getFollowManagerInfo();
                if (info.getShopInfo() != null && info.getShopInfo().getIcon() != null) {
                    //默认图显示
                    BitmapUtilHelper.getBitmapUtils(context).display(
                            viewHolder.mImageIcon, info.getShopInfo().getIcon());
                } else {
                    viewHolder.mImageIcon.setImageResource(R.mipmap.user_icon_default);
                }

                //判断是否显示认证
                if (item.getFollowManagerInfo() != null && item.getFollowManagerInfo().getvDescription() != null && !item.getFollowManagerInfo().getvDescription().equals("")) {
                    viewHolder.imgV.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgV.setVisibility(View.GONE);
                }
                //设置昵称
                viewHolder.tvName.setText(new MsgHelper(context).getUserName(info));

                //跳转详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        new MsgHelper(context).startManagerInfoActivity(info.getId());
                    }
                });
            } else if (item.getFollowUserType() == WeiboConstants.USER_TYPE_MEMBER) {
                // Members never get the badge, so it is hidden explicitly for recycled rows.
                final MemberInfoSimple info = item.getFollowMemberInfo();
                if (info.getHeadImg() != null && !info.getHeadImg().equals("")) {
                    //默认图显示
                    BitmapUtilHelper.getBitmapUtils(context).display(
                            viewHolder.mImageIcon, info.getHeadImg());
                } else {
                    viewHolder.mImageIcon.setImageResource(R.mipmap.user_icon_default);
                }

                //判断是否显示认证
                viewHolder.imgV.setVisibility(View.GONE);
                //设置昵称
                viewHolder.tvName.setText(new MsgHelper(context).getUserName(info));
                //跳转详情
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        new MsgHelper(context).startMemberInfoActivity(info.getId());
                    }
                });
            }

        }

        return convertView;
    }

    /**
     * Holds the avatar, badge and name views of one row, so rebinding a recycled row needs no view
     * lookups.
     */
    static class ViewHolder {
        private ImageView mImageIcon;
        ImageView imgV;
        private TextView tvName;                                    //用户名
    }

}
