/*
 * Feeds a list with a message-detail screen. When a message (msgInfoResult) is supplied, row 0 is
 * a header showing that message's author, text, video or image banner, linked shop and rows of
 * avatars of the users who praised it. Every later row is one comment, shifted down by one index.
 * Each comment row picks one of two layouts depending on whether MsgHelper reports the comment as
 * the current user's own, and hands taps to the supplied CommentListOnClickCallback. A long press
 * on an own comment offers deletion through ApiPostOrPutHelper. On success the comment is removed
 * from the shared list, the message's comment count is lowered, a broadcast is sent and the list
 * is redrawn.
 */
package com.bradetec.weibo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.lidroid.xutils.BitmapUtils;
import com.luck.picture.lib.model.FunctionConfig;
import com.luck.picture.lib.ui.PictureVideoPlayActivity;
import com.luck.picture.lib.utils.NetUtils;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.CircularImage;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.AtInfoResult;
import com.bradetec.weibo.bean.CommentInfoResult;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.PraiseInfoResult;
import com.bradetec.weibo.bean.ShopSimple;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.bean.UserBaseResult;
import com.bradetec.weibo.callback.ActionCallback;
import com.bradetec.weibo.helper.APIWeiboRequestHelper;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.api.ApiPostOrPutHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.common.ToastHelper;
import com.bradetec.weibo.listener.CommentListOnClickCallback;
import com.bradetec.weibo.listener.ShopClickListener;
import com.bradetec.weibo.listener.UserClickListener;
import com.bradetec.weibo.view.ImageBannerScroller;
import com.bradetec.weibo.view.weiboview.WeiboTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class CommentListAdapter extends BaseAdapter  {

    //数据列表
    List<CommentInfoResult> list;
    //上下文Activity
    Context context;
    LayoutInflater mLayoutInflater;
    APIHostInfo apiHostInfo;
    BitmapUtils bitmapUtils;
    APIWeiboRequestHelper apiWeiboRequestHelper;
    /**
     * When non-null this message occupies position 0 and every comment position is offset by one;
     * when null only comments are shown.
     */
    MsgInfoResult msgInfoResult;
    /**
     * Users who praised the message; they are drawn only inside the header row, as rows of
     * avatars.
     */
    List<PraiseInfoResult> praiseInfoResultList;
    /**
     * itemOnClick
     */
    CommentListOnClickCallback commentListOnClickCallback;

    /**
     * Stores the given objects as they are; bitmapUtils comes from BitmapUtilHelper for this
     * context and loads the avatar images used throughout.
     */
    public CommentListAdapter(Context _context, List<CommentInfoResult> _list, APIHostInfo _apiHostInfo, MsgInfoResult msgInfoResult, List<PraiseInfoResult> praiseInfoResultList,CommentListOnClickCallback commentListOnClickCallback) {
        context = _context;
        list = _list;
        mLayoutInflater = LayoutInflater.from(_context);
        apiHostInfo = _apiHostInfo;
        bitmapUtils =BitmapUtilHelper.getBitmapUtils(context);
        apiWeiboRequestHelper = new APIWeiboRequestHelper();
        this.msgInfoResult = msgInfoResult;
        this.praiseInfoResultList = praiseInfoResultList;
        this.commentListOnClickCallback = commentListOnClickCallback;
    }


    @Override
    public int getCount() {
        // Adds one row for the header when a message exists. For example, 3 comments plus a
        // message give 4 rows, no comments plus a message give 1 header row, and no comments and
        // no message give 0.
        if(list != null && list.size() > 0){
            if(msgInfoResult!=null){
                return list.size() + 1;
            }else{
                return list.size();
            }
        }else{
            return msgInfoResult!=null ? 1 : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Uses the same offset as getCount: with a message, position 0 returns the message and
        // position 3 returns list.get(2). With an empty or null list the message is returned
        // (possibly null) whatever the position.
        if(list != null && list.size() > 0){
            if(msgInfoResult!=null){
                if(position ==0){
                    return msgInfoResult;
                }else{
                    return list.get(position - 1);
                }
            }else {
                return list.get(position);
            }
        }else{
            return msgInfoResult;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id shifts when a comment above it is
        // deleted.
        return position;
    }

    /**
     * Caches the child views of one comment row so they are looked up once per inflation rather
     * than on every bind.
     */
    static class ViewHolder{
        private ImageView icon;
        private ImageView imgV;
        private TextView title;
        private TextView desc;
        private WeiboTextView content;
        private TextView tv_comment_count;
        private View ll_comment_count;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The header is inflated fresh on every call and gets no tag, so when it is later offered
        // as convertView for a comment row, the null-tag check below makes that row inflate a new
        // view.
        if(position == 0&&msgInfoResult!=null)
        {
            convertView = mLayoutInflater.inflate(R.layout.activity_msg_detail_header, null);
            showTopView(convertView);
            showPraiseView(convertView);
        }else {
            ViewHolder holder = null;
            // Moves the position back by one when the header occupies row 0, e.g. position 1 maps
            // to list.get(0).
            CommentInfoResult commentInfoResult = list.get(msgInfoResult!=null ? position - 1 : position);
            // isMine chooses both the layout (the "right" item for own comments, the plain item
            // for others) and whether a long press offers deletion.
            final boolean isMine=new MsgHelper(context).checkIsMyself(commentInfoResult);
            if (convertView == null || convertView.getTag() == null) {

                if(isMine)
                {
                    convertView = mLayoutInflater.inflate(R.layout.activity_msgdetail_comment_item_right, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
                    holder.imgV=(ImageView) convertView.findViewById(R.id.imgV);
                    holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
                    holder.desc = (TextView) convertView.findViewById(R.id.tv_item_desc);
                    holder.content = (WeiboTextView) convertView.findViewById(R.id.tv_item_content);
                    holder.ll_comment_count = convertView.findViewById(R.id.ll_comment_count);
                    holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
                    // The holder is stored under a side-specific key, so right-hand and left-hand
                    // rows keep their holders apart.
                    convertView.setTag(R.id.tag_comment_right,holder);
                }else
                {
                    convertView = mLayoutInflater.inflate(R.layout.activity_msgdetail_comment_item, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
                    holder.imgV=(ImageView) convertView.findViewById(R.id.imgV);
                    holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
                    holder.desc = (TextView) convertView.findViewById(R.id.tv_item_desc);
                    holder.content = (WeiboTextView) convertView.findViewById(R.id.tv_item_content);
                    holder.ll_comment_count = convertView.findViewById(R.id.ll_comment_count);
                    holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
                    convertView.setTag(R.id.tag_comment_left,holder);
                }

            } else {
                // Reads the holder back from the key that matches the current comment's side, the
                // same key used when a row of that side is inflated.
                if (isMine) {
                    holder = (ViewHolder) convertView.getTag(R.id.tag_comment_right);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.tag_comment_left);
                }
            }

                if(commentInfoResult!=null)
                {
                    // Only the first comment in the list shows the count bar. It shows the
                    // message's commentCount rather than the list size, and is left as it is when
                    // there is no message or no count.
                    if(list.indexOf(commentInfoResult)==0) {
                        holder.ll_comment_count.setVisibility(View.VISIBLE);
                        if(msgInfoResult!=null&&msgInfoResult.getCommentCount()!=null)
                        {
                            holder.tv_comment_count.setText(String.valueOf(msgInfoResult.getCommentCount()));
                        }
                    }else
                    {
                        holder.ll_comment_count.setVisibility(View.GONE);
                    }
                    // MsgHelper resolves the avatar URL and display name from the comment; a null
                    // or empty URL falls back to the default user icon.
                    String icon = new MsgHelper(context).getIcon(commentInfoResult);
                    String title =new MsgHelper(context).getUserName(commentInfoResult);
                    if (icon != null && !icon.equals(""))
                    {
                        bitmapUtils.display(holder.icon, icon);
                    }
                    else {
                        holder.icon.setImageResource(R.mipmap.user_icon_default);
                    }
                    // When the name is null the title text is not touched.
                    if(title!=null)
                    {
                        holder.title.setText(title);
                    }
                    // The time is shown only for a positive timestamp and is formatted by
                    // DDUtils.convDate; otherwise the text is left as it is.
                    if(commentInfoResult.getCommentTime()!=null&&commentInfoResult.getCommentTime()>0)
                    {
                        holder.desc.setText(DDUtils.convDate(context, commentInfoResult.getCommentTime()));
                    }
                    // The displayed text is built up here. A deleted comment gets a fixed notice.
                    // Otherwise an optional "reply to" prefix, formatted from the
                    // comment_replyto_name string with the replied user's name, is followed by the
                    // URL-decoded body.
                    String content = "";

                    // The status is compared with WeiboConstants.STATUS_DELETE through equals, so
                    // a null status counts as not deleted.
                    if(commentInfoResult.getStatus()!=null&&commentInfoResult.getStatus().equals(WeiboConstants.STATUS_DELETE))
                    {
                        content=context.getString(R.string.comment_has_delete);
                    }else
                    {
                        if(commentInfoResult.getReplyCommentUserType()!=null) {
                            String replyName = new MsgHelper(context).getReplyToUserName(commentInfoResult);
                            if(replyName!=null&&!replyName.equals("")) {
                                String replyTo = context.getString(R.string.comment_replyto_name);
                                content += String.format(replyTo, replyName);
                            }
                        }
                        if(commentInfoResult.getCommentContent()!=null)
                        {
                            try {
                                // The body is stored URL-encoded: decoding turns "+" into a space
                                // and %XX escapes into UTF-8 characters. For example, "hi%20there"
                                // becomes "hi there", appended after any reply prefix.
                                content+= URLDecoder.decode(commentInfoResult.getCommentContent(),"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // An empty result leaves the text view untouched. Otherwise setContent
                    // receives the comment's @-mention list and no tag.
                    if(content!=null&&!content.equals(""))
                    {
                        holder.content.setContent(content,commentInfoResult.getAtList(),null);
                    }

                    // A tap on the avatar goes to UserClickListener for this comment's user, while
                    // a tap anywhere else on the row passes the comment to the adapter's callback.
                    holder.icon.setOnClickListener(new UserClickListener(context,commentInfoResult));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commentListOnClickCallback.onClickCommentItem(commentInfoResult);
                        }
                    });
                    // The V badge is visible only when the comment's manager info has a non-empty
                    // vDescription; otherwise it is hidden.
                    if(commentInfoResult.getManagerInfo()!=null&&commentInfoResult.getManagerInfo().getvDescription()!=null
                            &&!commentInfoResult.getManagerInfo().getvDescription().equals("")) {
                        holder.imgV.setVisibility(View.VISIBLE);
                    }else
                    {
                        holder.imgV.setVisibility(View.GONE);
                    }

                    // The listener captures isMine and commentInfoResult, so each row acts on the
                    // comment it was last bound to.
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(isMine) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.notice))
                                        .setMessage(context.getString(R.string.comment_info_delete_or))
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog is closed before the request starts;
                                                // the outcome arrives later through onJudgeSuccess,
                                                // while onAction does nothing.
                                                dialog.dismiss();
                                                ApiPostOrPutHelper apiPostOrPutHelper = new ApiPostOrPutHelper(context);
                                                try {
                                                    apiPostOrPutHelper.deleteCommentInfo(commentInfoResult.getId(), context, new ActionCallback() {
                                                        @Override
                                                        public void onAction() {
                                                        }

                                                        @Override
                                                        public void onJudgeSuccess(boolean isSuccess) {
                                                            // On success the comment is removed from the same
                                                            // list object and the count drops by one (e.g. 5
                                                            // becomes 4). The updated message is broadcast
                                                            // through MsgHelper, and only then does
                                                            // notifyDataSetChanged redraw, so getCount already
                                                            // sees the shorter list.
                                                            if(isSuccess){
                                                                ToastHelper.showToastShort(context,context.getString(R.string.success_delete));
                                                                list.remove(commentInfoResult);
                                                                if(msgInfoResult.getCommentCount()!=null)
                                                                    msgInfoResult.setCommentCount(msgInfoResult.getCommentCount()-1);
                                                                new MsgHelper(context).sendBroadcastTimeUpdate(msgInfoResult);
                                                                notifyDataSetChanged();
                                                            }else
                                                            {
                                                                ToastHelper.showToastShort(context,context.getString(R.string.failure_delete));
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    // An exception thrown while starting the request is
                                                    // printed and swallowed, with no toast.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                        .show();
                            }
                            // Own comments consume the long press so releasing does not also
                            // fire the item click; others leave it unconsumed.
                            return isMine;
                        }
                    });

            }
        }

        return convertView;
    }
    //topview
    private void showTopView(View convertView)
    {
        if(msgInfoResult!=null)
        {
            ImageBannerScroller imageBannerScroller=(ImageBannerScroller)convertView.findViewById(R.id.imageBannerScroller);
            //video
            FrameLayout fl_video=(FrameLayout)convertView.findViewById(R.id.fl_video);
            //text
            WeiboTextView txtContent=(WeiboTextView)convertView.findViewById(R.id.txtContent);
            //userInfo
            ImageView imgPhoto=(ImageView)convertView.findViewById(R.id.imgPhoto);
            ImageView imgOnlyOne=(ImageView)convertView.findViewById(R.id.imgOnlyOne);
            ImageView imgV=(ImageView)convertView.findViewById(R.id.imgV);
            TextView txtName=(TextView)convertView.findViewById(R.id.txtName);
            TextView txtDesc=(TextView)convertView.findViewById(R.id.txtDesc);
            TextView tv_praise_count=(TextView) convertView.findViewById(R.id.tv_praise_count);
            LinearLayout ll_shop_name=(LinearLayout) convertView.findViewById(R.id.ll_shop_name);
            TextView tv_shop_name=(TextView) convertView.findViewById(R.id.tv_shop_name);
            TextView txtVdesc=(TextView)convertView.findViewById(R.id.txtVdesc);

            // The avatar URL and name come from MsgHelper for the message itself; an empty URL
            // shows the default icon.
            String iconURL = new MsgHelper(context).getIcon(msgInfoResult);
            String userName = new MsgHelper(context).getUserName(msgInfoResult);
            if(iconURL != null && !iconURL.equals(""))
            {
                bitmapUtils.display(imgPhoto, iconURL);
            }else{
                imgPhoto.setImageResource(R.mipmap.user_icon_default);
            }
            //video
            if(msgInfoResult.getMediaType() != null && msgInfoResult.getMediaType() != 0) {
                if (msgInfoResult.getVideoCoverUrl() != null) {
                    ImageLoader.getInstance().displayImage(msgInfoResult.getVideoCoverUrl(), imgOnlyOne);
                    imgOnlyOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the cover checks the network first. On mobile data a dialog
                            // asks for confirmation before playing. With no network a long toast
                            // is shown and nothing starts. On any other connection playback starts
                            // at once.
                            if (NetUtils.getNetWorkState(context) == NetUtils.NETWORK_MOBILE) {
                                AlertDialogWrapper.Builder builder2 = new AlertDialogWrapper.Builder(context);
                                builder2.setMessage(R.string.string_mobile_net_tip)
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.string_mobile_net_tip_sure, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startVideoPreview(msgInfoResult);
                                            }
                                        })
                                        .show();
                            } else if (NetUtils.getNetWorkState(context) == NetUtils.NETWORK_NONE) {
                                ToastHelper.showToastLong(context, R.string.no_netword);
                                return;
                            } else {
                                startVideoPreview(msgInfoResult);
                            }
                        }
                    });
                    fl_video.setVisibility(View.VISIBLE);
                }else
                {
                    fl_video.setVisibility(View.GONE);
                }
            }
            //img
            else
            {
                fl_video.setVisibility(View.GONE);
                if (msgInfoResult.getMideaUrl() != null) {
                    List<String> imgList = msgInfoResult.getMideaUrl();
                    if (imgList != null && imgList.size() > 0) {
                        imageBannerScroller.setImageList(imgList).buildImageBanner(false);
                        imageBannerScroller.setVisibility(View.VISIBLE);
                    }else
                    {
                        imageBannerScroller.setVisibility(View.GONE);
                    }
                }else
                {
                    imageBannerScroller.setVisibility(View.GONE);
                }
            }

            // text
            if(userName != null)
            {
                // The name is URL-decoded as UTF-8. A malformed escape throws
                // IllegalArgumentException, which is caught before the assignment happens, so the
                // raw name is shown instead.
                try {
                    userName= URLDecoder.decode(userName,"UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                txtName.setText(userName);
            }
            String contentS = msgInfoResult.getContent();
            TagInfoResult tagInfoResult= msgInfoResult.getTagInfo();
            List<AtInfoResult> atInfoResults=msgInfoResult.getAtList();
            if(contentS != null)
            {
                try {
                    // A tag not already in the text as "#tag#" is prepended before decoding. For
                    // example, tag "food" and content "yum" become "#food# yum", and the tag text
                    // is decoded along with the rest.
                    if(tagInfoResult != null&&!contentS.contains("#"+tagInfoResult.getTag()+"#"))
                    {
                        contentS="#"+tagInfoResult.getTag()+"# "+contentS;
                    }
                    contentS= URLDecoder.decode(contentS,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                txtContent.setContent(contentS,atInfoResults,tagInfoResult);
            }
            // The publish-time row is shown only for a positive time and is hidden otherwise.
            long pushTime =msgInfoResult.getPublishTime();
            if(pushTime > 0){
                txtDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(DDUtils.convDate(context,pushTime));
            }else
            {
                txtDesc.setVisibility(View.GONE);
            }

            //赞
            Integer likeCount=msgInfoResult.getPraiseCount();
            // A null praise count is shown as 0.
            if(likeCount != null)
            {
                tv_praise_count.setText(String.valueOf(likeCount));
            }else
            {
                tv_praise_count.setText(String.valueOf(0));
            }
            msgInfoResult.getPraised();

            //shopinfo
            ShopSimple shopSimple = msgInfoResult.getRelationShopInfo();
            if(shopSimple!=null)
            {
                ll_shop_name.setVisibility(View.VISIBLE);
                // The shop label joins the name and location with one space, and tapping it opens
                // the shop through ShopClickListener.
                String name=shopSimple.getName()+" "+shopSimple.getShopLocation();
                tv_shop_name.setText(name);
                ll_shop_name.setOnClickListener(new ShopClickListener(context,shopSimple));
            }else
            {
                ll_shop_name.setVisibility(View.GONE);
            }

            // The V description is prefixed with the manager's shop name when there is one, with
            // no separator: "Cafe" and "Owner" give "CafeOwner". Without a description, the label
            // is cleared and both the label and the badge are hidden.
            if(msgInfoResult.getManagerInfo()!=null&&msgInfoResult.getManagerInfo().getvDescription()!=null
                    &&!msgInfoResult.getManagerInfo().getvDescription().equals("")) {
                String vdesc=msgInfoResult.getManagerInfo().getvDescription();
                if(msgInfoResult.getManagerInfo().getShopInfo()!=null&&msgInfoResult.getManagerInfo().getShopInfo().getName()!=null)
                {
                    vdesc=msgInfoResult.getManagerInfo().getShopInfo().getName()+vdesc;
                }
                txtVdesc.setText(vdesc);
                imgV.setVisibility(View.VISIBLE);
                txtVdesc.setVisibility(View.VISIBLE);
            }else
            {
                txtVdesc.setText("");
                imgV.setVisibility(View.GONE);
                txtVdesc.setVisibility(View.GONE);
            }
            // A tap on the header avatar opens the message author through UserClickListener.
            imgPhoto.setOnClickListener(new UserClickListener(context, msgInfoResult));

        }
    }
    /**
     * Opens PictureVideoPlayActivity with the video URL and cover URL under the keys "video_path"
     * and "corver_path", a default FunctionConfig, and is_show_finish set to false.
     */
    private void startVideoPreview(MsgInfoResult msgInfoResult)
    {
        Intent intent1=new Intent(context, PictureVideoPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", msgInfoResult.getVideoUrl());
        bundle.putString("corver_path", msgInfoResult.getVideoCoverUrl());
        bundle.putSerializable("function_config", new FunctionConfig());
        bundle.putBoolean("is_show_finish",false);
        intent1.putExtras(bundle);
        context.startActivity(intent1);
    }

    //showPraiseView
    private void showPraiseView(View convertView)
    {
        if(praiseInfoResultList!=null&&praiseInfoResultList.size()>0)
        {
            LinearLayout ll_praise_list=(LinearLayout)convertView.findViewById(R.id.ll_praise_list);
            ll_praise_list.removeAllViews();

            // The usable width is the screen width minus the middle margin, and each avatar takes
            // its own width plus a small right margin.
            int areaWidth=(int) new ScreenUtils(context).getScreenWidth()-context.getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_middle);

            int oneImageWidth=context.getResources().getDimensionPixelOffset(R.dimen.praise_image_width)+context.getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_small);

            // Row count is a ceiling division. With areaWidth 1000 and oneImageWidth 120,
            // countPerRow is 8: 17 avatars give 17/8+1 = 3 rows, while 16 avatars divide evenly
            // and give 2 rows.
            int countPerRow=areaWidth/oneImageWidth;
            int rowCount=praiseInfoResultList.size()/countPerRow+1;

            if(praiseInfoResultList.size()%countPerRow==0)
            {
                rowCount=praiseInfoResultList.size()/countPerRow;
            }

            for(int i=0;i<rowCount;i++)
            {
                LinearLayout ll_row=new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

                ll_row.setLayoutParams(layoutParams);

                // The margin is set after setLayoutParams on the same params object, which the row
                // keeps by reference, so the bottom gap still applies at layout.
                layoutParams.setMargins(0,0,0,context.getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_small));
                ll_praise_list.addView(ll_row);
                for(int j=0;j<countPerRow;j++)
                {
                    // k is the flat index into the praise list; in the last row, columns stop once
                    // k reaches the list size.
                    int k=i*countPerRow+j;
                    if(k < praiseInfoResultList.size())
                    {
                        PraiseInfoResult praiseInfoResult=praiseInfoResultList.get(k);
                        //ImageView
                        ImageView imageView=new CircularImage(context);
                        //LayoutParams
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.praise_image_width),context.getResources().getDimensionPixelOffset(R.dimen.praise_image_width));
                        imageView.setLayoutParams(lp);

                        // Each avatar is a square of praise_image_width with a small right margin,
                        // matching the oneImageWidth used in the row calculation.
                        lp.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.horizontal_margin_small), 0);

                        //imageUrl
                        String iconURL=new MsgHelper(context).getIcon(praiseInfoResult);
                        if(iconURL != null && !iconURL.equals(""))
                        {
                            bitmapUtils.display(imageView, iconURL);
                        }else{
                            imageView.setImageResource(R.mipmap.user_icon_default);
                        }
                        //addListener
                        UserBaseResult userBaseResult=new UserBaseResult();
                        userBaseResult.setUserType(praiseInfoResult.getUserType());
                        userBaseResult.setMemberInfo(praiseInfoResult.getMemberInfo());
                        userBaseResult.setManagerInfo(praiseInfoResult.getManagerInfo());
                        imageView.setOnClickListener(new UserClickListener(context,userBaseResult));
                        ll_row.addView(imageView);

                    }
                }
            }
        }
    }



}
