/*
 * Binds a list of MsgInfoResult posts to recycled rows of one layout, caching each row's child
 * views in a ViewHolder kept as the row's tag. Each getView call first hides the video badge,
 * picture area and grid, then picks one media mode: a video cover when the media type is non-null
 * and nonzero, one large picture, or a grid of up to nine cells. It then fills the avatar, name,
 * text, counters, time, like state, shop and description. Picture taps open ImagePagerActivity
 * with the post's URL list and the tapped index. A video cover tap checks the network before
 * startVideoPreview, while row and comment taps go through goDetail and goComment to
 * MsgDetailActivity.
 */
package com.bradetec.weibo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.activity.ImagePagerActivity;
import com.bradetec.weibo.activity.MsgDetailActivity;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.AtInfoResult;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.ShopSimple;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.helper.APIWeiboRequestHelper;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.common.ToastHelper;
import com.bradetec.weibo.helper.http.ImageUrlHelper;
import com.bradetec.weibo.listener.LikeClickListener;
import com.bradetec.weibo.listener.ShopClickListener;
import com.bradetec.weibo.listener.UserClickListener;
import com.bradetec.weibo.view.weiboview.WeiboTextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 *什么类型的微博，都要在这处理。
 */
public class MsgListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read dimensions, build dialogs and start activities, so it must be
	 * able to start activities.
	 */
	Context context;
	LayoutInflater mLayoutInflater;
	/**
	 * The caller's list is stored as given, so later changes to it reach the rows only after the
	 * caller notifies the adapter.
	 */
	List<MsgInfoResult> list;
	/**
	 * Passed through to goDetail and goComment on taps.
	 */
	APIHostInfo apiHostInfo;

	/**
	 * Loader that fills every avatar, cover and picture ImageView from a URL.
	 */
	BitmapUtils bitmapUtils;
	/**
	 * When true, tapping a row opens the post detail; when false, row taps do nothing. It is
	 * unboxed, so it must not be null.
	 */
	Boolean isFromList;

	APIWeiboRequestHelper apiWeiboRequestHelper;

	public MsgListAdapter(Context context, List<MsgInfoResult> list,
			APIHostInfo apiHostInfo, Boolean isFromList) {
		this.context = context;
		this.list = list;

		this.mLayoutInflater = LayoutInflater.from(context);

		this.apiHostInfo = apiHostInfo;

		// Obtained once here and shared by every row this adapter binds.
		bitmapUtils = BitmapUtilHelper.getBitmapUtils(context);

		this.isFromList = isFromList;

		apiWeiboRequestHelper = new APIWeiboRequestHelper();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position itself serves as the id, so ids are not stable when the list changes order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every visible part and every click listener on each call, because a recycled row
	 * still carries the previous post's state and listeners.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Both branches inflate the same layout, so the row looks the same whatever isFromList
			// is.
			if (isFromList) {
				convertView = mLayoutInflater.inflate(
						R.layout.fragment_msg_list_item, null);
			} else {
				convertView = mLayoutInflater.inflate(
						R.layout.fragment_msg_list_item, null);
			}
			holder = new ViewHolder();
			holder.layPicturs = (LinearLayout) convertView
					.findViewById(R.id.layPicturs);
			holder.txtContent = (WeiboTextView) convertView
					.findViewById(R.id.txtContent);

			holder.imgPhoto = (ImageView) convertView
					.findViewById(R.id.imgPhoto);
			holder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);

			holder.btnLike = (LinearLayout) convertView
					.findViewById(R.id.btnLike);
			holder.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
			holder.txtLike = (TextView) convertView.findViewById(R.id.txtLike);

			holder.btnCmt = (LinearLayout) convertView
					.findViewById(R.id.btnComment);
			holder.txtComment = (TextView) convertView
					.findViewById(R.id.txtComment);

			holder.txtBrowse = (TextView) convertView
					.findViewById(R.id.txtBrowse);

			holder.imgOnlyOne = (ImageView) convertView
					.findViewById(R.id.imgOnlyOne);

			holder.img_video_play = (ImageView) convertView
					.findViewById(R.id.img_video_play);
			holder.layImageMoreThanOne = (LinearLayout) convertView
					.findViewById(R.id.layImageMoreThanOne);
			holder.ll_shop_name = (LinearLayout) convertView
					.findViewById(R.id.ll_shop_name);
			holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);

			holder.txtVdesc = (TextView) convertView.findViewById(R.id.txtVdesc);

			// The holder is stored only on first inflation and read back from the tag when the row
			// is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 首先隐藏布局
		holder.img_video_play.setVisibility(View.GONE);
		// Resets shared areas before choosing a media mode, so a reused row does not keep a grid
		// or video badge from the post it showed before.
		holder.layPicturs.setVisibility(View.GONE);
		holder.layImageMoreThanOne.setVisibility(View.GONE);
		MsgInfoResult msgInfoResult = list.get(position);
		if (msgInfoResult != null) {
			// The avatar URL and display name come from MsgHelper; both may be null, which the
			// code below handles.
			String iconURL = new MsgHelper(context).getIcon(msgInfoResult);
			String userName = new MsgHelper(context).getUserName(msgInfoResult);

			//设置头像
			if (iconURL != null && !iconURL.equals("")) {
				// An empty or null URL falls back to the default avatar, so a recycled row never
				// keeps another user's photo.
				bitmapUtils.display(holder.imgPhoto, iconURL);
			} else {
				holder.imgPhoto.setImageResource(R.mipmap.user_icon_default);
			}

			// 判断微博是否是视频
			if (msgInfoResult.getMediaType() != null
					&& msgInfoResult.getMediaType() != 0) {
				// 显示视频
				// 判断是否存在封面
				String imageUrl;
				int actualImageWidth;
				// Without a cover URL, the else branch hides the whole picture area, so the video
				// gets no tappable preview.
				if (msgInfoResult.getVideoCoverUrl() != null) {
					imageUrl = msgInfoResult.getVideoCoverUrl();
					// Content width is the screen width minus two middle and two small horizontal
					// margins. For example, with a 1080 px screen and margins of 30 and 15 px, it
					// is 1080 - 60 - 30 = 990.
					int screenWidth = (int) new ScreenUtils(context)
							.getScreenWidth()
							- context
							.getResources()
							.getDimensionPixelOffset(
									R.dimen.horizontal_margin_middle) * 2
							- context
							.getResources()
							.getDimensionPixelOffset(
									R.dimen.horizontal_margin_small) * 2;
					// Half the content width plus one; with 990 this gives 496, so the cover is
					// capped at 992 by 496.
					actualImageWidth = screenWidth / 2 + 1;//单个图片的宽度
					holder.imgOnlyOne.setLayoutParams(new FrameLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					// With adjustViewBounds on and WRAP_CONTENT sizes, these caps bound the cover
					// to at most twice as wide as tall while it keeps its own size below them.
					holder.imgOnlyOne.setMaxWidth(actualImageWidth*2);
					holder.imgOnlyOne.setMaxHeight(actualImageWidth);
					holder.imgOnlyOne.setAdjustViewBounds(true);
					holder.imgOnlyOne.setScaleType(ImageView.ScaleType.FIT_XY);

					holder.imgOnlyOne.setVisibility(View.VISIBLE);
					// The URL and the computed width are handed to
					// ImageUrlHelper.getImageUrlLinkAddW before loading.
					bitmapUtils.display(holder.imgOnlyOne, ImageUrlHelper.getImageUrlLinkAddW(imageUrl, actualImageWidth));

					//图片点击事件
					holder.imgOnlyOne.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 监听网络，假如为数据流量，提示用户不要浪费流量
							if (NetUtils.getNetWorkState(context) == NetUtils.NETWORK_MOBILE) {
								// On mobile data the video only starts after the user confirms the
								// dialog; cancel does nothing.
								new AlertDialogWrapper.Builder(context)
										.setMessage(
												R.string.string_mobile_net_tip)
										.setNegativeButton(R.string.cancel, null)
										.setPositiveButton(
												R.string.string_mobile_net_tip_sure,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startVideoPreview(msgInfoResult);
													}
												}).show();
							} else if (NetUtils.getNetWorkState(context) == NetUtils.NETWORK_NONE) {
								// With no network, only a long toast is shown and no player
								// starts.
								ToastHelper.showToastLong(context,
										R.string.no_netword);
							} else {
								// Any other network state starts the player at once.
								startVideoPreview(msgInfoResult);
							}
						}
					});
					holder.layPicturs.setVisibility(View.VISIBLE);
					// The play badge marks the picture area as a video cover.
					holder.img_video_play.setVisibility(View.VISIBLE);
				} else {
					holder.layPicturs.setVisibility(View.GONE);
					holder.img_video_play.setVisibility(View.GONE);
				}
			} else {
				// 显示图片
				int actualImageWidth;
				// Picture mode: the media URL list decides between one picture and the grid, and a
				// null or empty list hides the picture area.
				if (msgInfoResult.getMideaUrl() != null) {
					List<String> list = msgInfoResult.getMideaUrl();
					// Filled with the same URLs shown here; the tap listeners capture it, so it
					// must hold every URL before any tap.
					final ArrayList<String> imageUrls = new ArrayList<>();//图片集合
					if (list != null && list.size() > 0) {
						String picURLs = "";
						// Both picture containers start hidden, and the branch below shows exactly
						// one of them.
						holder.imgOnlyOne.setVisibility(View.GONE);
						holder.layImageMoreThanOne.setVisibility(View.GONE);

						// 隐藏九宫格内的图片
						for (int i = 0; i < 9; i++) {
							try {
								// Looks up the ids img01 to img09 by reflection on R.id and hides
								// all nine, so a reused row shows no stale grid cells.
								Field f = R.id.class.getField("img0" + (i + 1));
								ImageView imageView = (ImageView) convertView
										.findViewById(f.getInt(new R.id()));
								imageView.setVisibility(View.GONE);
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}

						// 图片多于一张
						if (list.size() > 1) {
							// Every URL is added to imageUrls, but only the first nine get a grid
							// cell; the viewer can still page to the rest.
							for (int i = 0; i < list.size(); i++) {
								final int index = i;
								final String imageUrl = list.get(index);
								imageUrls.add(imageUrl);
								picURLs = picURLs + imageUrl + ",";
								if (i < 9) {
									try {
										//动态构建图片布局的名称
										Field f = R.id.class
												.getField("img0" + (i + 1));
										// The cell view is found by building the field name img0
										// plus i + 1 and reading its id, matching the hiding loop
										// above.
										ImageView imageView = (ImageView) convertView
												.findViewById(f
														.getInt(new R.id()));
										imageView.setVisibility(View.VISIBLE);

										int screenWidth = (int) new ScreenUtils(context)
												.getScreenWidth() - context
												.getResources()
												.getDimensionPixelOffset(R.dimen.horizontal_margin_middle)
												* 2 - context
												.getResources()
												.getDimensionPixelOffset(R.dimen.horizontal_margin_small) * 2;
										// Cells are square at a third of the content width plus
										// one; with 990 this gives 331 by 331.
										actualImageWidth = screenWidth / 3 + 1;
										int actualImageHeigh = actualImageWidth;
										LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
												actualImageWidth, actualImageHeigh);
										imageView.setLayoutParams(para);
										// The top margin of one small horizontal margin is set on
										// the params object already given to the view, so it takes
										// effect when the layout is next measured.
										para.setMargins(0,
												context.getResources()
														.getDimensionPixelOffset(
																R.dimen.horizontal_margin_small), 0, 0);
										imageView
												.setScaleType(ImageView.ScaleType.CENTER_CROP);

										holder.layImageMoreThanOne
												.setVisibility(View.VISIBLE);

										//设置图片链接
										bitmapUtils.display(imageView,
												ImageUrlHelper
														.getImageUrlLinkAddW(
																imageUrl,
																actualImageWidth));

										//图片点击事件
										imageView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The full URL list and this cell's captured index
												// tell the pager which picture to open first.
												Intent intent = new Intent(context,ImagePagerActivity.class);
												//传递图片列表
												intent.putExtra("image_urls",imageUrls);
												//指针指向点击图片的index
												intent.putExtra("image_index",index);
												context.startActivity(intent);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						} else {
							// 图片只有一张
							String imageUrl = list.get(0);
							// A single picture uses the same half-width caps as the video cover,
							// so one image fits in a box twice as wide as tall.
							imageUrls.add(imageUrl);
							int screenWidth = (int) new ScreenUtils(context)
									.getScreenWidth()
									- context
									.getResources()
									.getDimensionPixelOffset(R.dimen.horizontal_margin_middle)
									* 2
									- context
									.getResources()
									.getDimensionPixelOffset(R.dimen.horizontal_margin_small) * 2;
							actualImageWidth = screenWidth / 2 + 1;
							holder.imgOnlyOne
									.setLayoutParams(new FrameLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
							holder.imgOnlyOne.setMaxWidth(actualImageWidth * 2);
							holder.imgOnlyOne.setMaxHeight(actualImageWidth);
							holder.imgOnlyOne.setAdjustViewBounds(true);
							holder.imgOnlyOne
									.setScaleType(ImageView.ScaleType.FIT_XY);

							holder.imgOnlyOne.setVisibility(View.VISIBLE);
							bitmapUtils.display(holder.imgOnlyOne,
									ImageUrlHelper.getImageUrlLinkAddW(imageUrl,
											actualImageWidth));

							//图片点击事件
							holder.imgOnlyOne.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the pager at index 0 with the one-item URL list.
									Intent intent = new Intent(context,ImagePagerActivity.class);
									//传递图片列表
									intent.putExtra("image_urls",imageUrls);
									//指针指向点击图片的index
									intent.putExtra("image_index",0);
									context.startActivity(intent);
								}
							});
						}
						// Reached only when the list is non-empty, after one of the two containers
						// has been made visible.
						holder.layPicturs.setVisibility(View.VISIBLE);

					} else
						holder.layPicturs.setVisibility(View.GONE);
				} else {
					holder.layPicturs.setVisibility(View.GONE);
				}
			}

			if (userName != null) {
				try {
					// The name is URL-decoded as UTF-8; if decoding throws on a malformed escape,
					// the undecoded name is shown.
					userName = URLDecoder.decode(userName, "UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}
				holder.txtName.setText(userName);
			} else {
				// Clears the text so a recycled row does not keep the previous user's name.
				holder.txtName.setText("");
			}

			// 设置内容
			String contentS = msgInfoResult.getContent();

			// The tag and @ list go to WeiboTextView.setContent along with the text, so mentions
			// and the tag can be rendered there.
			TagInfoResult tagInfoResult = msgInfoResult.getTagInfo();
			List<AtInfoResult> atInfoResults = msgInfoResult.getAtList();
			if (contentS != null) {
				try {
					// The tag is put in front as #tag# only when the text does not already contain
					// it. For example, tag food with content yum becomes #food# yum.
					if (tagInfoResult != null
							&& !contentS.contains("#" + tagInfoResult.getTag()
									+ "#"))
						contentS = "#" + tagInfoResult.getTag() + "# "
								+ contentS;
					// Decoding runs after the tag is added, so the tag text is URL-decoded
					// together with the content.
					contentS = URLDecoder.decode(contentS, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				holder.txtContent.setContent(contentS,atInfoResults,tagInfoResult);
			} else {
				// A null content is still passed through setContent as an empty string, so the @
				// list and tag are applied and old text is replaced.
				holder.txtContent.setContent("",atInfoResults,tagInfoResult);
			}

			// 设置赞
			Integer likeCount = msgInfoResult.getPraiseCount();
			// Each missing counter shows 0 rather than leaving the previous row's number.
			if (likeCount != null)
				holder.txtLike.setText(String.valueOf(likeCount));
			else
				holder.txtLike.setText(String.valueOf(0));

			// 设置评论
			Integer commentCount = msgInfoResult.getCommentCount();
			if (commentCount != null)
				holder.txtComment.setText(String.valueOf(commentCount));
			else
				holder.txtComment.setText(String.valueOf(0));

			// 设置观看数
			Integer browseCount = msgInfoResult.getWatchCount();
			if (browseCount != null)
				holder.txtBrowse.setText(String.valueOf(browseCount));
			else
				holder.txtBrowse.setText(String.valueOf(0));

			// 设置发布时间
			long pushTime = msgInfoResult.getPublishTime();
			// A time of zero or less hides the time line; a positive value is formatted by
			// DDUtils.convDate.
			if (pushTime > 0) {
				holder.txtDesc.setVisibility(View.VISIBLE);
				holder.txtDesc.setText(DDUtils.convDate(context, pushTime));
			} else
				holder.txtDesc.setVisibility(View.GONE);

			// 是否已经喜欢了
			Boolean praised = msgInfoResult.getPraised();
			// The selected state of the heart icon reflects whether the user already liked the
			// post; null counts as not liked.
			if (praised != null)
				holder.imgLike.setSelected(praised);
			else
				holder.imgLike.setSelected(false);
			
			//设置微博相关店铺
			ShopSimple shopSimple = msgInfoResult.getRelationShopInfo();
			// A related shop shows its name and location joined by one space, and a tap goes to
			// ShopClickListener for that shop.
			if (shopSimple != null) {
				holder.ll_shop_name.setVisibility(View.VISIBLE);
				//组装成"店名 地址"的格式
				String shopNameAndAddress = shopSimple.getName() + " " + shopSimple.getShopLocation();
				holder.tv_shop_name.setText(shopNameAndAddress);
				//绑定点击事件
				holder.ll_shop_name.setOnClickListener(new ShopClickListener(context, shopSimple));
			} else {
				holder.ll_shop_name.setVisibility(View.GONE);
			}
			//判断是否有达人描述
			if (msgInfoResult.getManagerInfo() != null && msgInfoResult.getManagerInfo().getvDescription() != null
					&& !msgInfoResult.getManagerInfo().getvDescription().equals("")) {
				//组装达人描述
				String vdesc = msgInfoResult.getManagerInfo().getvDescription();
				// The shop name, when present, is put straight in front of the description with no
				// separator. For example, shop A and description B show AB.
				if (msgInfoResult.getManagerInfo().getShopInfo() != null && msgInfoResult.getManagerInfo().getShopInfo().getName() != null) {
					vdesc = msgInfoResult.getManagerInfo().getShopInfo().getName() + vdesc;
				}
				// The badge icon and the description text are shown or hidden together.
				holder.txtVdesc.setText(vdesc);
				holder.imgV.setVisibility(View.VISIBLE);
				holder.txtVdesc.setVisibility(View.VISIBLE);
			} else {
				//清空V文案
				holder.txtVdesc.setText("");
				holder.imgV.setVisibility(View.GONE);
				holder.txtVdesc.setVisibility(View.GONE);
			}

			// The row view is kept so the detail screen can animate from it through
			// ActivityStartHelper.getActivityOptionsCompat.
			final View viewAnimation = convertView;
			// 点击进入微博详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners are created on every bind so each one captures this position's
					// post and not the one the recycled row showed before.
					if (isFromList) {
						goDetail(msgInfoResult, apiHostInfo, viewAnimation);
					}
				}
			});

			holder.btnCmt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the post only when checkLoginAndRedirect returns true; otherwise that
					// handler deals with the login flow.
					boolean loginAndRedirect = WeiboInitHelper
							.getInstance(context).getWeiboHandler()
							.checkLoginAndRedirect(context);
					if (loginAndRedirect) {
						goComment(msgInfoResult, apiHostInfo, viewAnimation);
					}
				}
			});

			// 头像点击事件
			holder.imgPhoto.setOnClickListener(new UserClickListener(context,
					msgInfoResult));

			// The like listener gets the heart icon so it can act on the icon directly.
			holder.btnLike.setOnClickListener(new LikeClickListener(context,
					msgInfoResult, holder.imgLike));

		}
		return convertView;
	}

	/**
	 * Opens MsgDetailActivity with the post id under msgId, animating from the tapped row.
	 */
	void goDetail(MsgInfoResult msgInfoResult, APIHostInfo apiHostInfo,
			View viewAnimation) {
		Bundle bundle = new Bundle();
		bundle.putInt("msgId", msgInfoResult.getId());

		ActivityStartHelper.startActivity(context, MsgDetailActivity.class,
				bundle,
				ActivityStartHelper.getActivityOptionsCompat(viewAnimation));
	}

	// 去评论
	void goComment(MsgInfoResult msgInfoResult, APIHostInfo apiHostInfo,
			View viewAnimation) {
		// Builds the same msgId bundle and target as goDetail; only the calling button differs.
		Bundle bundle = new Bundle();
		bundle.putInt("msgId", msgInfoResult.getId());

		ActivityStartHelper.startActivity(context, MsgDetailActivity.class,
				bundle,
				ActivityStartHelper.getActivityOptionsCompat(viewAnimation));
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated; the
	 * nine grid cells are not cached and are looked up on each bind.
	 */
	static class ViewHolder {
		LinearLayout layPicturs;
		WeiboTextView txtContent;
		ImageView imgPhoto;
		TextView txtName;
		TextView txtDesc;

		LinearLayout btnLike;
		ImageView imgLike;
		TextView txtLike;

		LinearLayout btnCmt;
		TextView txtComment;

		TextView txtBrowse;
		ImageView imgOnlyOne;
		ImageView img_video_play;
		LinearLayout layImageMoreThanOne;

		LinearLayout ll_shop_name;
		TextView tv_shop_name;
		ImageView imgV;
		TextView txtVdesc;
	}

	/**
	 * 启动视频播放器
	 */
	private void startVideoPreview(MsgInfoResult msgInfoResult) {
		// Opens the picture library's video player for this post's video, with its cover passed
		// alongside.
		Intent intent = new Intent(context,
				PictureVideoPlayActivity.class);
		Bundle bundle = new Bundle();
		// The keys video_path and corver_path are read by PictureVideoPlayActivity, so they must
		// keep this exact spelling.
		bundle.putString("video_path",
				msgInfoResult.getVideoUrl());
		bundle.putString("corver_path",
				msgInfoResult.getVideoCoverUrl());
		// A fresh FunctionConfig with its default values goes along as function_config.
		bundle.putSerializable(
				"function_config",
				new FunctionConfig());
		// is_show_finish is passed as false to the player.
		bundle.putBoolean(
				"is_show_finish", false);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
