/*
 * Binds a list of XiaoxiInfoItem notifications to rows, reusing row views through a ViewHolder
 * stored as each view's tag. getView resets per-row state, then fillView switches on the item's
 * info type: each case first calls showContentView for the referenced message (for the transfer
 * type, its referenced root message), then a type-specific method that fills the note area and
 * calls showHeaderView. showContentView also calls setListener, so every bind re-attaches a row
 * click that opens MsgDetailActivity through goDetail and a long click that confirms deletion
 * through ApiPostOrPutHelper and then calls the constructor's actionCallback.
 * judgeHaveOrNotByStatus decides deleted state throughout, and setDeletedNotice swaps the text for
 * a grey notice that getView undoes on the next bind.
 */
package com.bradetec.weibo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.activity.MsgDetailActivity;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.AtInfoResult;
import com.bradetec.weibo.bean.CommentInfoResult;
import com.bradetec.weibo.bean.ManagerInfoSimple;
import com.bradetec.weibo.bean.MemberInfoSimple;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.PraiseInfoResult;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.bean.UserBaseResult;
import com.bradetec.weibo.bean.XiaoxiInfoItem;
import com.bradetec.weibo.callback.ActionCallback;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.api.ApiPostOrPutHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.common.ToastHelper;
import com.bradetec.weibo.view.weiboview.WeiboTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class XiaoxiInfoAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Both values are compared against the userType boxed Integer in showHeaderView and are also
	 * written into the in-app link built when the avatar is tapped.
	 */
	private static final int USER_COMMON = 1; // 普通用户
	private static final int USER_UNCOMMON = 2; // 管理员用户

	private Context context;
	/**
	 * The caller's list is kept as given; bind and click code index into it by position, and a
	 * null or empty list makes getCount return 0.
	 */
	private List<XiaoxiInfoItem> infoResults;
	/**
	 * Called only after the server reports a successful delete from the long-click dialog; the
	 * adapter does not remove the item from infoResults itself, so the owner must refresh or
	 * remove it.
	 */
	private ActionCallback actionCallback;

	private BitmapUtils bitmapUtils;

	private boolean isFirstLoading = false;

	public XiaoxiInfoAdapter(Context context, List<XiaoxiInfoItem> infoResults,
			ActionCallback actionCallback) {
		this.context = context;
		this.infoResults = infoResults;

		this.actionCallback = actionCallback;

		bitmapUtils = BitmapUtilHelper.getBitmapUtils(context);

	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, so the list view asks for no rows.
		return infoResults != null && infoResults.size() > 0 ? infoResults
				.size() : 0;

	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check; only valid for positions below getCount().
		return infoResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			// Views are looked up once per inflated row and kept in the ViewHolder; recycled rows
			// skip straight to getTag().
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_xiaoxi_info_item, null);
			// header
			viewHolder.iv_header_image = ((ImageView) convertView
					.findViewById(R.id.iv_header_image));
			viewHolder.iv_content_image = ((ImageView) convertView
					.findViewById(R.id.iv_content_image));
			viewHolder.tv_header_nickname = ((TextView) convertView.findViewById(R.id.tv_header_nickname));
			viewHolder.tv_header_time= ((TextView) convertView
					.findViewById(R.id.tv_header_time));
			viewHolder.tv_header_phone = ((TextView) convertView
					.findViewById(R.id.tv_header_phone));
			viewHolder.tv_header_btn = ((TextView) convertView
					.findViewById(R.id.tv_header_btn));
			// Both header button views start hidden; they are hidden again on every bind further
			// down because type-specific methods may make them visible.
			viewHolder.tv_header_btn.setVisibility(View.GONE);
			// content
			viewHolder.tv_content_deleted_notice=((TextView) convertView
					.findViewById(R.id.tv_content_deleted_notice));

			viewHolder.ll_header_btn = (LinearLayout) convertView
					.findViewById(R.id.ll_header_btn);

			viewHolder.ll_header_btn.setVisibility(View.GONE);

			viewHolder.tv_content_title = ((TextView) convertView
					.findViewById(R.id.tv_content_title));

			viewHolder.wtv_content_content = (WeiboTextView) convertView
					.findViewById(R.id.wtv_content_content);
			// Captured from the freshly inflated layout before any binding recolours it, so it
			// keeps the layout's own colours for restoring after a grey deleted notice.
			viewHolder.contentTextColors = viewHolder.wtv_content_content.getTextColors();
			viewHolder.wtv_note_content = (WeiboTextView) convertView
					.findViewById(R.id.wtv_note_content);

			viewHolder.ll_note = (LinearLayout) convertView
					.findViewById(R.id.ll_note);

			viewHolder.ll_xiaoxi_info=(LinearLayout)convertView.findViewById(R.id.ll_xiaoxi_info);

			viewHolder.v_view = convertView.findViewById(R.id.v_xiaoxi_info_view);
			viewHolder.ll_content_text = (LinearLayout)convertView.findViewById(R.id.ll_content_text);


			viewHolder.txtVdesc = (TextView)convertView.findViewById(R.id.txtVdesc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}



		// The separator view is shown only above the first row.
		if (position == 0) {
			viewHolder.v_view.setVisibility(View.VISIBLE);
		} else {
			viewHolder.v_view.setVisibility(View.GONE);
		}

		try {
			// This resets the note and content colours on every bind because setDeletedNotice turns
			// them low grey, and a recycled row would otherwise keep that grey.
			viewHolder.wtv_note_content.setTextColor(context.getResources().getColor(
					R.color.textColor));
			// The note view gets a fixed colour resource, while the content view gets back the
			// captured ColorStateList from inflation.
			viewHolder.wtv_content_content.setTextColor(viewHolder.contentTextColors);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		// Without this reset a recycled row that showed a reply button for one item would keep it
		// for an item whose type never sets it.
		viewHolder.tv_header_btn.setVisibility(View.GONE);
		viewHolder.ll_header_btn.setVisibility(View.GONE);

		// Runs after the resets so the type-specific methods have the last word on visibility and
		// colours.
		fillView(position, viewHolder, convertView);

		return convertView;
	}

	/**
	 * Caches the row's child views. Its reference fields are filled only by the inflation branch
	 * of getView.
	 */
	public class ViewHolder {
		// header
		public ImageView iv_header_image;
		public TextView tv_header_nickname;
		public TextView tv_header_time;
		public TextView tv_header_phone;
		public TextView tv_header_btn;
		// content
		public TextView tv_content_deleted_notice;
		public TextView tv_content_title;

		public WeiboTextView wtv_content_content;
		public ColorStateList contentTextColors;
		public LinearLayout ll_content_text;
		public WeiboTextView wtv_note_content;
		public ImageView iv_content_image;

		public View v_view;

		public RelativeLayout btn_dianzan;
		public RelativeLayout btn_zhuanfa;
		public RelativeLayout btn_comment;

		public TextView tv_footer_comment_count;
		public TextView tv_footer_praise_count;
		// note
		public LinearLayout ll_note;

		public LinearLayout ll_xiaoxi_info;

		public LinearLayout ll_header_btn;

		public TextView txtVdesc;

	}

	public void fillView(int position, ViewHolder viewHolder, View awView) {

		// Guards the empty case; a position is only read when the list has items.
		if (this.infoResults != null && this.infoResults.size() > 0) {

			final XiaoxiInfoItem infoResult = this.infoResults.get(position);

			// Any exception in a case is logged here and the remaining calls of that case are
			// skipped. For example, a null root message on a transfer item throws inside
			// showContentView, so transmitmeShowView is not reached.
			try {
				switch (infoResult.getInfoType()) {
				case WeiboConstants.PRIVATE_MSG_TYPE_AT:// @我的
					showContentView(infoResult.getMsgInfo(), viewHolder, awView, position);
					atmeShowView(infoResult, viewHolder);
					break;
				case WeiboConstants.PRIVATE_MSG_TYPE_COMMENT:// 评论我的
					showContentView(infoResult.getMsgInfo(), viewHolder, awView, position);
					commentmeShowView(infoResult, viewHolder);
					break;
				case WeiboConstants.PRIVATE_MSG_TYPE_PRAISE:// 赞我的
					showContentView(infoResult.getMsgInfo(), viewHolder, awView, position);
					praisemeShowView(infoResult, viewHolder);
					break;
				case WeiboConstants.PRIVATE_MSG_TYPE_REPLY:// 回复我的
					showContentView(infoResult.getMsgInfo(), viewHolder, awView, position);
					replymeShowView(infoResult, viewHolder);
					break;
				case WeiboConstants.PRIVATE_MSG_TYPE_TRANSFER:// 转发我的
					// Unlike the other cases, the content area shows the message the transferred
					// one points to, not the item's own message.
					showContentView(infoResult.getMsgInfo().getReferencedRootMsgInfo(), viewHolder, awView, position);
					transmitmeShowView(infoResult, viewHolder);

					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	//@我的,@内容显示
	public void atmeShowView(final XiaoxiInfoItem infoResult, ViewHolder viewHolder){
		// The comment, when present, takes priority over the message for both the note text and
		// the header user, time included.
		try {
			if (infoResult.getCommentInfo() != null){
				if (!judgeHaveOrNotByStatus(infoResult.getCommentInfo().getStatus())){
					String content = infoResult.getCommentInfo().getCommentContent();
					List<AtInfoResult> atInfoResults = infoResult.getCommentInfo().getAtList();
					setWeiboTextView(content, atInfoResults, null, viewHolder.wtv_note_content);
				} else {
					// A deleted comment replaces the note with the grey notice and shows the
					// header button.
					setDeletedNotice(viewHolder.wtv_note_content, null, context.getString(R.string.xiaoxi_info_comment_delete));
					viewHolder.tv_header_btn.setVisibility(View.VISIBLE);
				}
				// Header shows the commenter and the comment time; the message branch below uses
				// the message author and publish time instead.
				showHeaderView(infoResult.getCommentInfo().getUserType(), infoResult.getCommentInfo().getMemberInfo(), infoResult.getCommentInfo().getManagerInfo(), infoResult.getCommentInfo().getCommentTime(), viewHolder);
			}else{
				if (!judgeHaveOrNotByStatus(infoResult.getMsgInfo().getStatus())){
					String content = infoResult.getMsgInfo().getContent();
					List<AtInfoResult>  atInfoResults = infoResult.getMsgInfo().getAtList();
					setWeiboTextView(content, atInfoResults, null, viewHolder.wtv_note_content);
				}else{
					setDeletedNotice(viewHolder.wtv_note_content, null, context.getString(R.string.xiaoxi_info_weibo_delete));
					viewHolder.tv_header_btn.setVisibility(View.VISIBLE);

				}
				showHeaderView(infoResult.getMsgInfo().getUserType(), infoResult.getMsgInfo().getMemberInfo(), infoResult.getMsgInfo().getManagerInfo(), infoResult.getMsgInfo().getPublishTime(), viewHolder);
			}

		} catch (Exception e) {
			//默认头像为普通用户
			showHeaderView(USER_COMMON,null,null,0, viewHolder);
			e.printStackTrace();
		}
	}
	//评论我的,评论内容显示
	public void commentmeShowView(XiaoxiInfoItem infoResult,ViewHolder viewHolder){
		// A null comment returns before anything is set, leaving the note and header as bound
		// earlier in this pass.
		CommentInfoResult  commentInfoResult = infoResult.getCommentInfo();
		MsgHelper msgHelper = new MsgHelper(context);
		String content = "";
		if (commentInfoResult == null){
			return;
		}
		try {
			if (!judgeHaveOrNotByStatus(commentInfoResult.getStatus())){
				MemberInfoSimple replyCommentMemberInfo = commentInfoResult.getReplyCommentMemberInfo();
				ManagerInfoSimple replyCommentManagerInfo = commentInfoResult.getReplyCommentManagerInfo();
				// With a reply target the note reads "@commenter reply @target: text", built from
				// string resources; e.g. commenter A replying to B with "hi" yields "@A" + " reply
				// " + "@B" + colon + " hi".
				if (replyCommentManagerInfo!=null || replyCommentMemberInfo!=null){
					viewHolder.tv_header_btn.setVisibility(View.VISIBLE);
					viewHolder.ll_header_btn.setVisibility(View.VISIBLE);
					content += "@"+msgHelper.getUserName(commentInfoResult);
					viewHolder.tv_header_btn.setText(context.getString(R.string.xiaoxi_reply));
					content += " "+context.getString(R.string.xiaoxi_reply)+" ";
					content += "@"+msgHelper.getReplyToUserName(commentInfoResult);
					content += context.getString(R.string.xiaoxi_maohao)+" ";
					content += infoResult.getCommentInfo().getCommentContent();
					// Copies the comment's at list so the two entries added below do not grow the
					// comment's own list on each rebind.
					List<AtInfoResult> atInfoResults = infoResult.getCommentInfo().getAtList() == null ? null : new ArrayList<AtInfoResult>(infoResult.getCommentInfo().getAtList());
					if (atInfoResults==null){
						atInfoResults = new ArrayList<AtInfoResult>();
					}
					// Adds entries for the commenter and then the reply target, so the at list
					// passed to setContent covers the names just prefixed to the text.
					atInfoResults.add(msgHelper.buildAtInfo(new UserBaseResult(commentInfoResult.getMemberInfo(),commentInfoResult.getManagerInfo()), null));
					atInfoResults.add(msgHelper.buildAtInfo(new UserBaseResult(commentInfoResult.getReplyCommentMemberInfo(),commentInfoResult.getReplyCommentManagerInfo()), null));
					setWeiboTextView(content, atInfoResults, null, viewHolder.wtv_note_content);
				}else{
					// Without a reply target only the commenter is prefixed, "@A" + colon + text,
					// with no space after the colon, and only the commenter's entry is added.
					content += "@"+msgHelper.getUserName(commentInfoResult);
					viewHolder.tv_header_btn.setVisibility(View.VISIBLE);
					viewHolder.ll_header_btn.setVisibility(View.VISIBLE);
					viewHolder.tv_header_btn.setText(context.getString(R.string.xiaoxi_reply));
					content += context.getString(R.string.xiaoxi_maohao);
					content += infoResult.getCommentInfo().getCommentContent();
					List<AtInfoResult> atInfoResults = infoResult.getCommentInfo().getAtList() == null ? null : new ArrayList<AtInfoResult>(infoResult.getCommentInfo().getAtList());
					if (atInfoResults==null){
						atInfoResults = new ArrayList<AtInfoResult>();
					}
					atInfoResults.add(msgHelper.buildAtInfo(new UserBaseResult(commentInfoResult.getMemberInfo(),commentInfoResult.getManagerInfo()), null));
					setWeiboTextView(content, atInfoResults, null, viewHolder.wtv_note_content);
				}
			}else{
				// A deleted comment shows the comment-deleted notice instead of any built text.
				setDeletedNotice(viewHolder.wtv_note_content, null, context.getString(R.string.xiaoxi_info_comment_delete));
				viewHolder.tv_header_btn.setVisibility(View.VISIBLE);

			}
			// Kept in its own try so a header failure falls back to the default common-user header
			// without undoing the note text already set.
			try {
				showHeaderView(infoResult.getCommentInfo().getUserType(), infoResult.getCommentInfo().getMemberInfo(), infoResult.getCommentInfo().getManagerInfo(), infoResult.getCommentInfo().getCommentTime(), viewHolder);
			} catch (Exception e) {
				//默认头像为普通用户
				showHeaderView(USER_COMMON,null,null,0, viewHolder);
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	//内容信息显示
	public void setWeiboTextView(String weiboContent,List<AtInfoResult>  atInfoResults,TagInfoResult tagInfoResult,WeiboTextView weiboTextView){
		// Null content leaves the view untouched; otherwise the view is cleared before the new
		// content is set.
		if (weiboContent!=null && weiboContent!="") {
			//解码
			weiboTextView.setText("");
			try {
				// The tag is prefixed only when the undecoded content lacks "#tag#"; e.g. tag
				// "news" and content "hello" become "#news# hello". The prefix is added before
				// decoding, so it is URL-decoded along with the content.
				if (tagInfoResult!=null && !weiboContent.contains("#"+tagInfoResult.getTag()+"#")) {
					weiboContent = "#"+tagInfoResult.getTag()+"# "+weiboContent;
				}
				// URLDecoder also turns '+' into a space; a malformed % sequence throws
				// IllegalArgumentException, which is not caught here and reaches the caller's try.
				weiboContent=URLDecoder.decode(weiboContent,"UTF-8");
				weiboTextView.setContent(weiboContent,atInfoResults,tagInfoResult);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}
	//点赞我的,点赞内容显示
	public void praisemeShowView(XiaoxiInfoItem infoResult,ViewHolder viewHolder){
		// No deleted-status check here; a praise always renders as "@liker" followed by the praise
		// string, with one at entry for the liker.
		PraiseInfoResult praiseInfoResult = infoResult.getPraiseInfo();
		MsgHelper msgHelper = new MsgHelper(context);
		String content = "";
		if (praiseInfoResult == null){
			return;
		}
		try {
			content += "@"+msgHelper.getUserName(praiseInfoResult);
			content += " "+context.getString(R.string.xiaoxi_praise);
			List<AtInfoResult> atInfoResults = new ArrayList<AtInfoResult>();
			atInfoResults.add(msgHelper.buildAtInfo(new UserBaseResult(praiseInfoResult.getMemberInfo(),praiseInfoResult.getManagerInfo()), null));
			setWeiboTextView(content, atInfoResults, null, viewHolder.wtv_note_content);
			// Header shows the liker and the praise time; any failure above falls back to the
			// default common-user header with time 0.
			showHeaderView(infoResult.getPraiseInfo().getUserType(), infoResult.getPraiseInfo().getMemberInfo(), infoResult.getPraiseInfo().getManagerInfo(), infoResult.getPraiseInfo().getPraiseTime(), viewHolder);
		} catch (Exception e) {
			//默认头像为普通用户
			showHeaderView(USER_COMMON,null,null,0, viewHolder);
			e.printStackTrace();
		}

	}
	//回复我的,回复内容显示
	public void replymeShowView(XiaoxiInfoItem infoResult,ViewHolder  viewHolder){

		// Each step below has its own try, so a failed name lookup still leaves the reply button
		// and the rest of the text in place.
		CommentInfoResult commentInfoResult = infoResult.getCommentInfo();
		MsgHelper msgHelper = new MsgHelper(context);
		String content = "";
		if (commentInfoResult == null){
			return;
		}
		try {
			if (!judgeHaveOrNotByStatus(commentInfoResult.getStatus())){
				try {
					content += "@"+msgHelper.getUserName(commentInfoResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					viewHolder.tv_header_btn.setVisibility(View.VISIBLE);
					viewHolder.ll_header_btn.setVisibility(View.VISIBLE);
					viewHolder.tv_header_btn.setText(context.getString(R.string.xiaoxi_reply));

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Gives "@A" + " " + reply_mine + colon + comment text, with one at entry for the
				// replier added below.
				content += " "+context.getString(R.string.xiaoxi_reply_mine)+context.getString(R.string.xiaoxi_maohao)+commentInfoResult.getCommentContent();
				List<AtInfoResult> atInfoResults = new ArrayList<AtInfoResult>();
				atInfoResults.add(msgHelper.buildAtInfo(new UserBaseResult(commentInfoResult.getMemberInfo(),commentInfoResult.getManagerInfo()), null));
				setWeiboTextView(content, atInfoResults, null, viewHolder.wtv_note_content);

			}else{
				// Uses the reply-deleted string, unlike the comment-deleted string used by the
				// other comment-based types.
				setDeletedNotice(viewHolder.wtv_note_content, null, context.getString(R.string.xiaoxi_info_reply_delete));
				viewHolder.tv_header_btn.setVisibility(View.VISIBLE);

			}
			try {
				showHeaderView(infoResult.getCommentInfo().getUserType(), infoResult.getCommentInfo().getMemberInfo(), infoResult.getCommentInfo().getManagerInfo(), infoResult.getCommentInfo().getCommentTime(), viewHolder);
			} catch (Exception e) {
				//默认头像为普通用户
				showHeaderView(USER_COMMON,null,null,0, viewHolder);
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//转发我的,转发内容显示
	public void transmitmeShowView(XiaoxiInfoItem infoResult,ViewHolder viewHolder){


	}
	//微吧头像、时间、用户名显示
	public void showHeaderView(final Integer userType,final MemberInfoSimple memberInfo,final ManagerInfoSimple managerInfo,final long time,ViewHolder viewHolder){

		viewHolder.iv_header_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (userType!=null && userType.equals(USER_COMMON)) {
						if (memberInfo!=null && memberInfo.getId()!=null) {
							String url ="com.bradetec.weibo.at://"+USER_COMMON+"?"+memberInfo.getId();
							ActivityStartHelper.startAppInnerBrowser(XiaoxiInfoAdapter.this.context, url);
						}
					} else if (userType!=null &&  userType.equals(USER_UNCOMMON)) {
						if (managerInfo!=null && managerInfo.getId()!=null) {
							String url ="com.bradetec.weibo.at://"+USER_UNCOMMON+"?"+managerInfo.getId();
							ActivityStartHelper.startAppInnerBrowser(XiaoxiInfoAdapter.this.context, url);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		MsgHelper msgHelper = new MsgHelper(context);
		// Unboxes without a null check, so a null userType throws here; the callers' catch blocks
		// then call this method again with USER_COMMON and null users. Any type other than 1 or 2
		// leaves the avatar and nickname as they were.
		if (userType.intValue() == USER_COMMON) {
			if (memberInfo != null) {
				try {
					String memberIconUrl = msgHelper.getIcon(memberInfo);
					// A null icon URL shows the default avatar; an exception while resolving it
					// shows the failure drawable instead.
					if (memberIconUrl!=null) {
						//显示用户头像
						BitmapShowHelper.showWithDefault(context, viewHolder.iv_header_image, memberIconUrl, R.mipmap.user_icon_default);
						viewHolder.iv_header_image.setVisibility(View.VISIBLE);
					} else {
						viewHolder.iv_header_image.setImageResource(R.mipmap.user_icon_default);
					}
				} catch (Exception e) {
					viewHolder.iv_header_image.setImageResource(R.drawable.img_failure);
					e.printStackTrace();
				}
				try {
					String memberName = msgHelper.getUserName(memberInfo);
					viewHolder.tv_header_nickname.setText(memberName);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no member info the avatar and nickname fall back to the default icon and
				// the default name string.
				viewHolder.iv_header_image.setImageResource(R.mipmap.user_icon_default);
				viewHolder.tv_header_nickname.setText(context.getString(R.string.fragment_guangchang_viewdetail_name_default));
			}
		} else if (userType.intValue() == USER_UNCOMMON) {
			if (managerInfo!=null) {
				try {
					String managerIconUrl = msgHelper.getIcon(managerInfo);
					if (managerIconUrl!=null) {
						BitmapShowHelper.showWithDefault(context, viewHolder.iv_header_image, managerIconUrl, R.mipmap.user_icon_default);
						viewHolder.iv_header_image.setVisibility(View.VISIBLE);
					} else {
						viewHolder.iv_header_image.setImageResource(R.mipmap.user_icon_default);
					}
				} catch (Exception e) {
					viewHolder.iv_header_image.setImageResource(R.drawable.img_failure);
					e.printStackTrace();
				}
				try {
					String managerName = msgHelper.getUserName(managerInfo);
					viewHolder.tv_header_nickname.setText(managerName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.iv_header_image.setImageResource(R.mipmap.user_icon_default);
				viewHolder.tv_header_nickname.setText(context.getString(R.string.fragment_guangchang_viewdetail_name_default));
			}
		}
		try {
			// The fallback calls pass time 0, which is formatted like any other value. If
			// formatting throws, the time is made INVISIBLE so the header keeps its layout space.
			viewHolder.tv_header_time.setText(DDUtils.convDate(context,time));
			viewHolder.tv_header_time.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			viewHolder.tv_header_time.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}

		// Driven by managerInfo alone, whatever userType says. The shop name is prefixed with no
		// separator, so shop "S" and description "D" show "SD".
		if(managerInfo!=null&&managerInfo.getvDescription()!=null&&!managerInfo.getvDescription().equals("")){
			String vdesc = managerInfo.getvDescription();
			if (managerInfo.getShopInfo()!=null && managerInfo.getShopInfo().getName()!=null){

				vdesc = managerInfo.getShopInfo().getName()+ vdesc;
			}
			viewHolder.txtVdesc.setText(vdesc);
			viewHolder.txtVdesc.setVisibility(View.VISIBLE);
		}else{
			// Cleared and hidden so a recycled row does not keep the previous item's description.
			viewHolder.txtVdesc.setText("");
			viewHolder.txtVdesc.setVisibility(View.GONE);
		}

	}
	//去掉已删除的数据--返回true为已删除，返回false没有删除
	public boolean judgeHaveOrNotByStatus(Integer status) {
		// Only STATUS_DELETE counts as deleted; a null status is treated as present.
		if (status != null && status.equals(WeiboConstants.STATUS_DELETE)) {
			return true;
		}

		return false;
	}
	//令更多的信息显示为，该微吧已删除，请自行刷新呢
	public void setDeletedNotice(final TextView textView, final ImageView imageView, final String errorContent){
		// The grey set here persists on the view until getView restores the colours on the next
		// bind.
		try {
			textView.setText(errorContent);
			textView.setTextColor(context.getResources().getColor(
					R.color.textColorLowgrey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Note-area callers pass null, so only the content area's image is switched to the failure
		// drawable.
		if (imageView!=null){
			try {
				imageView.setImageResource(R.drawable.weibo_img_failure);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Called on every bind from showContentView, so each row's handlers capture the current
	 * position and holder and read infoResults at click time.
	 */
	public void setListener(final ViewHolder viewHolder,final View viewAnimation,final int position) {
		viewHolder.ll_header_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				XiaoxiInfoItem xiaoxiInfoItem = infoResults.get(position);
				// Both the header button and the row click check the message's status, not the
				// comment's, so a live message opens detail even when its comment is deleted.
				if (!judgeHaveOrNotByStatus(infoResults.get(position).getMsgInfo().getStatus())) {
					// The nickname currently shown in the header is what goDetail receives as the
					// user name.
					goDetail(xiaoxiInfoItem, viewHolder.tv_header_nickname.getText().toString(), null, viewAnimation);
				}
			}
		});

		viewHolder.ll_xiaoxi_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				XiaoxiInfoItem xiaoxiInfoItem = infoResults.get(position);
				MsgInfoResult msgInfoResult = infoResults.get(position).getMsgInfo();
				if (!judgeHaveOrNotByStatus(msgInfoResult.getStatus())) {
					goDetail(xiaoxiInfoItem, viewHolder.tv_header_nickname.getText().toString(), null, viewAnimation);
				}
			}
		});
		viewHolder.ll_xiaoxi_info.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Confirming sends the item's id to deleteXiaoxiInfo; on success it toasts and
				// calls the adapter's actionCallback, on failure or exception it only toasts.
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						XiaoxiInfoAdapter.this.context);// 创建普通对话框
				alert.setTitle(XiaoxiInfoAdapter.this.context.getString(R.string.notice)).setMessage(XiaoxiInfoAdapter.this.context.getString(R.string.xiaoxi_info_delete_or)).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								ApiPostOrPutHelper apiPostOrPutHelper = new ApiPostOrPutHelper(
										XiaoxiInfoAdapter.this.context);
								try {

									// The item is re-read by position when OK is pressed, not when
									// the dialog opened.
									final XiaoxiInfoItem xiaoxiInfoItem = (XiaoxiInfoItem)XiaoxiInfoAdapter.this.getItem(position);
									apiPostOrPutHelper.deleteXiaoxiInfo(xiaoxiInfoItem.getId(), XiaoxiInfoAdapter.this.context, new ActionCallback() {
										@Override
										public void onAction() {

										}

										@Override
										public void onJudgeSuccess(
												boolean isSuccess) {
											if (isSuccess) {
												ToastHelper.showToastShort(XiaoxiInfoAdapter.this.context,
														XiaoxiInfoAdapter.this.context.getString(R.string.success_delete));
												// 删除相应列表项中的微薄信息
												XiaoxiInfoAdapter.this.actionCallback.onAction();


											} else {
												ToastHelper.showToastShort(XiaoxiInfoAdapter.this.context,
														XiaoxiInfoAdapter.this.context.getString(R.string.failure_delete));
											}

										}
									});

								} catch (Exception e) {
									ToastHelper.showToastShort(XiaoxiInfoAdapter.this.context, "出错啦");
									e.printStackTrace();
								}

							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

				// Returning true consumes the long press so the row's normal click does not also
				// fire.
				return true;
			}
		});
	}

	//显示内容信息视图
	public void showContentView(MsgInfoResult msgInfoResult,ViewHolder viewHolder, View awView,int position){
		// Listeners are attached first, so they exist even when the content binding below throws.
		setListener(viewHolder, awView, position);
		try {
			// title
			MsgHelper msgHelper = new MsgHelper(context);
			// The title is the content message's author as "@name"; a lookup failure leaves the
			// previous title text.
			String titleContent = "@"+msgHelper.getUserName(msgInfoResult);
			viewHolder.tv_content_title.setText(titleContent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A deleted message grey-outs the content and shows the failure image. The header button
		// is made INVISIBLE, keeping its space, but the type-specific method that runs after this
		// can make it visible again.
		if (judgeHaveOrNotByStatus(msgInfoResult.getStatus())) {
			setDeletedNotice(viewHolder.wtv_content_content, viewHolder.iv_content_image, context.getString(R.string.xiaoxi_info_weibo_delete));
			viewHolder.tv_header_btn.setVisibility(View.INVISIBLE);
		}else {
			// content
			//设置图片，展示第一张图片
			List<String> imageUrls = msgInfoResult.getMideaUrl();// 新建加载图片的url
			// 将微薄图片显示出来（）
			if (imageUrls != null && imageUrls.size() > 0) {

				viewHolder.iv_content_image.setVisibility(View.VISIBLE);
				BitmapShowHelper.showWithDefault(context, viewHolder.iv_content_image, imageUrls.get(0), R.drawable.weibo_img_failure);
			} else {
				// 加载默认值图片
				viewHolder.iv_content_image.setVisibility(View.VISIBLE);
				viewHolder.iv_content_image.setImageResource(R.drawable.weibo_img_failure);

			}


			String weiboContent = msgInfoResult.getContent();
			TagInfoResult tagInfoResult = msgInfoResult.getTagInfo();
			List<AtInfoResult> atInfoResults = msgInfoResult.getAtList();
			// Same tag-prefix and decode steps as setWeiboTextView, except a decoding exception
			// still passes the undecoded text to setContent, and the view is not cleared first.
			if (weiboContent != null) {
				try {
					if (tagInfoResult != null && !weiboContent.contains("#" + tagInfoResult.getTag() + "#")) {
						weiboContent = "#" + tagInfoResult.getTag() + "# " + weiboContent;
					}
					weiboContent = URLDecoder.decode(weiboContent, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				try {
					viewHolder.wtv_content_content.setContent(weiboContent, atInfoResults, tagInfoResult);
				} catch (Exception e3) {
					e3.printStackTrace();
				}

			}

		}
	}

	// 跳转到详情
	public void goDetail(XiaoxiInfoItem xiaoxiInfoItem, String userName, APIHostInfo apiHostInfo, View awView) {
		try {
			Bundle bundle = new Bundle();
			// msgId is always sent. commentId and userName are added only when the item carries
			// comment info, so the detail screen receives a comment id only for comment-based
			// items.
			bundle.putInt("msgId", xiaoxiInfoItem.getMsgInfo().getId());

			if(xiaoxiInfoItem.getCommentInfo() != null) {// 包含评论信息时，参数传递评论id
				bundle.putInt("commentId", xiaoxiInfoItem.getCommentInfo().getId());
				bundle.putString("userName", userName);
			}

			// Transition options are built from the row view passed down through fillView;
			// failures such as a null message are logged and no screen opens.
			ActivityStartHelper.startActivity(context, MsgDetailActivity.class, bundle, ActivityStartHelper.getActivityOptionsCompat(awView));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
