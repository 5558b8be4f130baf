/*
 * Shows the signed-in user's membership card. It fetches the card by user ID, then fills in the
 * name, the number, a status or error text, the card background, and a CODE_128 barcode plus a QR
 * code built from the card's alias code. onCreateView wires the views, creates the helpers, starts
 * the first fetch and registers a broadcast receiver. Every fetch result goes through
 * initMemberCardInfo, which decides what is visible. Two broadcast actions and a tap on the error
 * text each refresh the card through the API helper and then fetch again. The info rows and the
 * two card buttons open web pages in a browser-hosting activity.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.MyCardQRActivity;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.membercard.MemberCardInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.RefreshCallback;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.kingmo.helper.common.QRCodeUtil;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment 我的会员卡
 * 
 */
public class MyMemberCardFragment extends Fragment implements OnClickListener {
	private Dialog mLoadingDialog;
	private LoginHelper mLoginHelper;
	private BitmapUtils bitmapUtils;

	private RelativeLayout rl_vip_info;

	private LinearLayout ll_jifen_info;
	private LinearLayout ll_jifen_userule;
	private LinearLayout ll_jifen_howtoget;
	private LinearLayout ll_jifen_howtoconsume;
	private LinearLayout btn_vipcard_stopuse;
	private LinearLayout btn_vipcard_goonuse;

	private TextView tv_vipname;
	private TextView tv_vipnum;
	private ScrollView sv_vipcard;
	private ImageView iv_vip_tiaoxingma;
	private ImageView iv_vip_erweima;
	private ImageView backImageView;
	private TextView tv_tiaoxingma_error;
	private TextView tv_tiaoxingma_notice;

	/**
	 * Latest card from getVipInfo. It can be null when the response carries no item, and
	 * initMemberCardInfo treats that as a connection error.
	 */
	private MemberCardInfo myVipCard;

	private ApiGetHelper mApiGetHelper;

	private FlagReceiver receiver1;

	private View mView;
	private LayoutInflater mLayoutInflater;

	/**
	 * Set in onAttach, which runs before onCreateView, so initView and initData can already use
	 * it.
	 */
	private FragmentActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_member_card, container, false);
		mLayoutInflater = inflater;
		// Views must exist before getVipInfo because its callback writes to them. initData must
		// also run first, since it builds the login and API helpers that the request uses.
		initView();
		initData();
		getVipInfo();
		setToolBar();
		registerReceiver();
		return mView;
	}

	@Override
	public void onDestroy() {
		// Releases the receiver that onCreateView registered on the same activity.
		unregisterReceiver();
		super.onDestroy();
	}

	private void initView() {
		iv_vip_tiaoxingma = (ImageView) mView.findViewById(R.id.iv_tiaoxingma);
		iv_vip_erweima = (ImageView) mView.findViewById(R.id.iv_erweima);
		tv_vipname = (TextView) mView.findViewById(R.id.tv_vipcard_name);
		tv_vipnum = (TextView) mView.findViewById(R.id.tv_vipcard_number);

		ll_jifen_info = (LinearLayout) mView.findViewById(R.id.ll_jifen_info);
		backImageView = (ImageView) mView.findViewById(R.id.backImageView);

		ll_jifen_info.setOnClickListener(this);
		ll_jifen_userule = (LinearLayout) mView.findViewById(R.id.ll_vipcard_rule);
		ll_jifen_userule.setOnClickListener(this);

		ll_jifen_howtoget = (LinearLayout) mView.findViewById(R.id.ll_jifen_howtoget);
		ll_jifen_howtoget.setOnClickListener(this);
		ll_jifen_howtoconsume = (LinearLayout) mView.findViewById(R.id.ll_jifen_howtoconsume);
		ll_jifen_howtoconsume.setOnClickListener(this);

		btn_vipcard_stopuse = (LinearLayout) mView.findViewById(R.id.btn_vipcard_stopuse);
		btn_vipcard_stopuse.setOnClickListener(this);
		btn_vipcard_goonuse = (LinearLayout) mView.findViewById(R.id.btn_vipcard_gononuse);
		btn_vipcard_goonuse.setOnClickListener(this);

		tv_tiaoxingma_error = (TextView) mView.findViewById(R.id.tv_tiaoxingma_error);
		tv_tiaoxingma_notice = (TextView) mView.findViewById(R.id.tv_tiaoxingma_notice);

		sv_vipcard = (ScrollView) mView.findViewById(R.id.sv_my_member_card);
		sv_vipcard.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);

				// Masking removes the pointer-index bits before the action is compared. The parent
				// gets interception back when the finger lifts.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// itself.
				return false;
			}

		});
		/** 初始化加载动画 */
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
		rl_vip_info = (RelativeLayout) mView.findViewById(R.id.rl_vip_info);

	}

	/**
	 * Converts full-width characters to half-width. The ideographic space U+3000 becomes an ASCII
	 * space, and U+FF01–U+FF5E move down by 0xFEE0 onto U+0021–U+007E; for example, full-width 'Ａ'
	 * (U+FF21) becomes 'A' (U+0041). Other characters pass through unchanged, and a null input
	 * throws.
	 */
	public static String ToDBC(String input) {
		final char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] -= 0xFEE0;
			}
		}
		return new String(c);
	}

	private void initData() {
		mLoginHelper = new LoginHelper(mActivity);
		mApiGetHelper = new ApiGetHelper(mActivity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		bitmapUtils = BitmapUtilHelper.getBitmapUtils(mActivity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_mycard));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps that FastClickUtil reports as too quick are ignored.
		if (FastClickUtil.isFastClick() == false) {
			switch (v.getId()) {
			case R.id.ll_jifen_info:
				String urlInfo = (new TemplatePagesHelper(mActivity)).getLocalpathOrUrl_Credit_Describe();
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlInfo, true, false);
				break;
			case R.id.ll_vipcard_rule:
				// The rules row and the earn-points row open the same static page and differ only
				// in the parameter stored just before it. That call therefore has to come before
				// navigation.
				String urlRule = (new TemplatePagesHelper(mActivity)).getLocalpathOrUrl_Static();
				(new BrowserJSHelper(mActivity)).setNormalPageParamter("jsParams", "Card/rule", 5);
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlRule, true, false);
				break;
			case R.id.ll_jifen_howtoget:
				String getJifen = (new TemplatePagesHelper(mActivity)).getLocalpathOrUrl_Static();
				(new BrowserJSHelper(mActivity)).setNormalPageParamter("jsParams", "Credit/get", 5);
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, getJifen, true, false);
				break;
			case R.id.ll_jifen_howtoconsume:
				String urlConsume = (new TemplatePagesHelper(mActivity)).getLocalpathOrUrl_Credit_How();
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlConsume, true, false);
				break;
			case R.id.btn_vipcard_stopuse:
				String urlStop = (new TemplatePagesHelper(mActivity)).getLocalpathOrUrl_Card_FreezeCard();
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlStop, true, false);
				break;
			case R.id.btn_vipcard_gononuse:
				String urlBind = (new TemplatePagesHelper(mActivity)).getLocalpathOrUrl_Card_BindCard();
				ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlBind, true, false);
				break;
			}
		}

	}

	/**
	 * 将卡号分组，以空格分隔
	 */
	public String formatVIPNumber(String cardNum) {
		// Keeps the first three characters, then takes four-character groups while more than three
		// characters remain, and puts the rest in a last group. For "1234567890": the head is
		// "123", i=3 adds " 4567", count drops to 3, the tail is "890", and the result is "123
		// 4567 890". Four characters give "123 4". Three or fewer are returned unchanged, and null
		// throws.
		if (cardNum.length() > 3) {
			String cardNum1 = cardNum.substring(0, 3);
			String cardNum2 = "";
			String cardNum3;
			int count = cardNum.length() - 3;
			int tailLength = count;
			for (int i = 3; i < cardNum.length() && count > 3; i++) {
				// (i+1)%4==0 holds at i = 3, 7, 11, …, the start of each group after the
				// three-character head, so substring(i, i+4) is always the next group.
				if ((i + 1) % 4 == 0) {
					cardNum2 += " " + cardNum.substring(i, i + 4);
					count -= 4;
					// Once three or fewer characters remain they become the tail. If exactly four
					// were left, the tail length is 0, so seven characters give "123 4567 " with
					// an empty last group.
					if (count <= 3) {
						tailLength = count;
						break;
					}
				}
			}

			int cardLength = cardNum.length();
			cardNum3 = cardNum.substring(cardLength - tailLength, cardLength);

			cardNum = cardNum1 + cardNum2 + " " + cardNum3;
		}
		return cardNum;
	}

	public void getVipInfo() {
		// The request is keyed by the logged-in user's ID. A null result leaves the screen as it
		// is. A non-null result replaces myVipCard even when its item is null.
		mApiGetHelper.getVipInfo(mLoginHelper.getUserID(), new ApiGetResultCallback() {

			@Override
			public void onResult(Object object) {
				if (object != null) {
					APIResultInfo<MemberCardInfo> apiResult = (APIResultInfo<MemberCardInfo>) object;
					myVipCard = apiResult.getItem();
					initMemberCardInfo();
				}
			}
		});
	}

	private void initMemberCardInfo() {
		// No card item: show the connection-error text, hide the hint, and turn the text into a
		// retry that refreshes the card and then fetches again.
		if (myVipCard == null) {
			tv_tiaoxingma_error.setVisibility(View.VISIBLE);
			tv_tiaoxingma_error.setText(mActivity.getResources().getString(R.string.my_message_serverconnectionerror));
			tv_tiaoxingma_notice.setVisibility(View.GONE);
			tv_tiaoxingma_error.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mLoadingDialog.show();
					mApiGetHelper.refreshMemberCardInfo(new RefreshCallback() {

						@Override
						public void onFinish() {
							// The dialog closes when the refresh finishes, before the new fetch.
							// getVipInfo then runs this method again with the new result.
							mLoadingDialog.cancel();
							getVipInfo();
						}
					});
				}

			});

		} else {
			// With a card code, the number and name are shown. With an empty code, both code
			// images are hidden and the error text shows the server's status text. If the status
			// or its text is missing, a fixed wrong-status message appears instead.
			if (StringUtils.isNotEmpty(myVipCard.getCardCode())) {
				tv_tiaoxingma_error.setVisibility(View.GONE);
				String cardNumber = myVipCard.getCardCode();
				if (cardNumber != null) {
					tv_vipnum.setText(cardNumber);
				}
				String cardName = myVipCard.getName();
				tv_vipname.setText(cardName);
			} else {
				if (myVipCard.getCardStatus() == null || myVipCard.getCardStatusText() == null) {
					iv_vip_erweima.setVisibility(View.GONE);
					tv_tiaoxingma_notice.setVisibility(View.GONE);
					iv_vip_tiaoxingma.setVisibility(View.GONE);
					tv_tiaoxingma_error.setVisibility(View.VISIBLE);
					tv_tiaoxingma_error.setText(R.string.string_member_card_status_wrong);
				} else {
					iv_vip_tiaoxingma.setVisibility(View.GONE);
					iv_vip_erweima.setVisibility(View.GONE);
					tv_tiaoxingma_notice.setVisibility(View.GONE);
					tv_tiaoxingma_error.setVisibility(View.VISIBLE);
					tv_tiaoxingma_error.setText(myVipCard.getCardStatusText());
				}
			}
			// Runs in every non-null branch, so the barcode and QR bitmaps are built from the
			// alias code even when their views were just hidden.
			String aliasCode = myVipCard.getAliasCode();
			if (aliasCode != null) {
				setTiaoxingmaImage(aliasCode);
				setErweimaImage(aliasCode);
			}
			String cardName;
			cardName = myVipCard.getName();
			tv_vipname.setText(cardName);

			// The background loads only for a non-empty image URL; otherwise backImageView keeps
			// its layout default.
			if (myVipCard.getProperties() != null && myVipCard.getProperties().getCardImage() != null
					&& !myVipCard.getProperties().getCardImage().equals("")) {
				bitmapUtils.display(backImageView, myVipCard.getProperties().getCardImage());
			}
		}
	}

	public void setErweimaImage(final String str) {

		// Encodes the QR code at 500×500 on a new thread and posts the bitmap back to the UI
		// thread, where the ImageView has to be updated. Null or empty input does nothing, and
		// encoding errors are only logged.
		if (str != null && !"".equals(str))
			new Thread(new Runnable() {
				public void run() {
					try {
						final Bitmap bitmap = QRCodeUtil.createQRImage(str, 500, 500, null, null);
						if (bitmap != null)
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									iv_vip_erweima.setImageBitmap(bitmap);
								}
							});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

	}

	private void setTiaoxingmaImage(final String str) {
		// Rejects any code point in 19968–40878 (hex 4E00–9FAE, CJK ideographs) with a toast
		// instead of a barcode. This loop runs before the null check below, so callers must pass a
		// non-null string.
		int size = str.length();
		for (int i = 0; i < size; i++) {
			int c = str.charAt(i);
			if (19968 <= c && c <= 40878) {
				ToastHelper.showToastShort(mActivity, "无法显示条形码，条形码不能包含中文。");
				return;
			}
		}
		// Unlike the QR code, encoding runs here on the UI thread. On WriterException, bmp stays
		// null and the image view gets no click listener.
		Bitmap bmp = null;
		if (str != null && !"".equals(str)) {
			try {
				bmp = CreateOneDCode(str);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}

		if (bmp != null) {
			iv_vip_tiaoxingma.setImageBitmap(bmp);
			iv_vip_tiaoxingma.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FastClickUtil.isFastClick() == false) {
						// Tapping the barcode opens MyCardQRActivity with the raw code in the
						// "code" extra.
						Intent intent = new Intent(mActivity, MyCardQRActivity.class);
						intent.putExtra("code", str);
						mActivity.startActivity(intent);
					}
				}

			});

		}

	}

	/*
	 * 生成条形码的BitMap
	 * 
	 * @param content 条形码信息
	 * 
	 * @return Bitmap
	 */
	public Bitmap CreateOneDCode(String content) throws WriterException {
		// 生成二维矩阵,编码时指定大小
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128,
				(int) new ScreenUtils(mActivity).getScreenWidth() - UnitUtil.dip2px(mActivity, 30), 200);
		// The requested width is the screen width minus 30dp in pixels, and the height is 200. For
		// example, a 1080 px screen at density 3 asks for 1080 − 90 = 990 px. The actual size is
		// read back from the matrix rather than assumed.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		// Only set cells are written, as opaque black. Untouched entries stay 0, which in
		// ARGB_8888 is fully transparent, so the gaps between bars show what is behind the view.
		// Index y*width+x lays the rows end to end.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public class FlagReceiver extends BroadcastReceiver {
		private static final String TAG = "FlagReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action first refreshes the card through the API helper, then reloads it
			// through getVipInfo so the screen redraws.
			if ("broadcast_applyed_membercard".equals(intent.getAction())
					|| "broadcast_refresh_cardinfo".equals(intent.getAction())) {
				mApiGetHelper.refreshMemberCardInfo(new RefreshCallback() {

					@Override
					public void onFinish() {
						getVipInfo();
					}
				});
			}
		}

	}

	private void registerReceiver() {
		receiver1 = new FlagReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("broadcast_applyed_membercard");
		filter1.addAction("broadcast_refresh_cardinfo");
		// Registered on the activity, so unregistering must use the same activity, as
		// unregisterReceiver does.
		mActivity.registerReceiver(receiver1, filter1);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver1);
	}

}
