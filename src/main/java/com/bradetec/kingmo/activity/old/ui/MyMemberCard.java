/*
 * Displays the member card from locally stored login data: its name, its number as text and as a
 * Code 128 barcode, and note texts converted to half-width characters. onResume reruns
 * initMemberCardInfo each time the view returns. When no card is stored, an error line offers a
 * tap that refreshes through ApiGetHelper and redraws. setImage checks the number and calls
 * CreateOneDCode to draw the bitmap. Tapping the barcode opens a QR activity with the same code.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.MyCardQRActivity;
import com.bradetec.kingmo.activity.old.MyCouponMenu;
import com.bradetec.kingmo.activity.old.MyVIPRelax;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.membercard.MemberCardInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.RefreshCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;

@Title(leftButtonBackgroundType = 2,leftButtonClicked = "back",middleText = "我的会员卡")
@Bottom(show = false)
public class MyMemberCard extends BaseUI {

	public static final int CARD_STATUS_NORMAL = 0; // 正常

	private LoginHelper mLoginHelper;
	
	private TextView tv_mycard_relax;
	private TextView tv_freeze_vip_card;
	private TextView vip_number;
	private TextView tv_vip_card;
	private LinearLayout ll_member_card_ticket;
	private LinearLayout ll_member_card_right;
	private LinearLayout ll_member_card_upgrade;

	private ImageView iv_vip;
	private TextView tv_vip_error;

	private TextView note_vip_tv1;
	private TextView note_vip_tv2;
	private TextView note_vip_tv3;
	private TextView note_vip_tv4;
	
	private ApiGetHelper mApiGetHelper;
	private Dialog mLoadingDialog;
	NormalMiddleManager nMiddleManager;
	
	
	public MyMemberCard(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor creates the loading dialog and ApiGetHelper that the retry tap uses.
	 * With the other constructor they stay null, as does nMiddleManager.
	 */
	public MyMemberCard(Context context,NormalMiddleManager nMiddleManager) {
		super(context);
		mLoadingDialog = LoadingDialog.createLoadingDialog(context);
		this.nMiddleManager = nMiddleManager;
		mApiGetHelper = new ApiGetHelper(context);
	}
	
	
	@Override
	protected void init() {
		showInMiddle = (RelativeLayout) View.inflate(context, R.layout.huiyk, null);
		
		mLoginHelper = new LoginHelper(context);
		tv_mycard_relax = (TextView) showInMiddle.findViewById(R.id.tv_mycard_relax);
		tv_freeze_vip_card = (TextView) showInMiddle.findViewById(R.id.tv_freeze_vip_card);
		tv_vip_card = (TextView) showInMiddle.findViewById(R.id.tv_vip_card);
		
		// Both card links start hidden. initMemberCardInfo shows the freeze link once card info
		// exists.
		tv_freeze_vip_card.setVisibility(View.GONE);
		tv_mycard_relax.setVisibility(View.GONE);
		vip_number = (TextView) showInMiddle.findViewById(R.id.vip_number);
		ll_member_card_ticket = (LinearLayout) showInMiddle.findViewById(R.id.ll_member_card_ticket);
		ll_member_card_right = (LinearLayout) showInMiddle.findViewById(R.id.ll_member_card_right);
		ll_member_card_upgrade = (LinearLayout) showInMiddle.findViewById(R.id.ll_member_card_upgrade);
		
		iv_vip = (ImageView) showInMiddle.findViewById(R.id.iv_scan_number);
		tv_vip_error = (TextView) showInMiddle.findViewById(R.id.tv_vip_error);

		note_vip_tv1 = (TextView) showInMiddle.findViewById(R.id.note_vip_tv1);
		note_vip_tv2 = (TextView) showInMiddle.findViewById(R.id.note_vip_tv2);
		note_vip_tv3 = (TextView) showInMiddle.findViewById(R.id.note_vip_tv3);
		note_vip_tv4 = (TextView) showInMiddle.findViewById(R.id.note_vip_tv4);
		
		// Rewrites the four layout note texts in half-width form. If that fails, the error is
		// logged and the texts stay as they were.
		try {
			note_vip_tv1.setText(ToDBC(note_vip_tv1.getText().toString()));
			note_vip_tv2.setText(ToDBC(note_vip_tv2.getText().toString()));
			note_vip_tv3.setText(ToDBC(note_vip_tv3.getText().toString()));
			note_vip_tv4.setText(ToDBC(note_vip_tv4.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
	 /**
     * 全角转半角的方法
     * @param input String.
     * @return 半角字符串
     */
		 public static String ToDBC(String input) {
		   // Works on a copy of the characters. U+3000 becomes an ASCII space. Code points
		   // strictly between U+FF00 and U+FF5F move down by 65248 onto U+0021 to U+007E, so
		   // full-width 'Ａ' (65313) becomes 'A' (65). All other characters are kept, and a null
		   // input throws.
		   char[] c = input.toCharArray();
		   for (int i = 0; i< c.length; i++) {
		     if (c[i] == '\u3000') {
		       c[i] = ' ';
		     } else if (c[i] > '\uff00'&& c[i] < '\uff5f') {
		         c[i] = (char) (c[i] - 65248);
		    
		      }
		}
		 String returnString = new String(c);
		
		 return returnString;
		 }
	@Override
	public void onResume() {
		super.onResume();
		initMemberCardInfo();
	}

	/**
	 * 根据会员卡信息显示相应的界面
	 */
	private void initMemberCardInfo() {
		MemberCardInfo myVipCard = mLoginHelper.getMemberCardInfo();
		// With no stored card, the error text becomes a retry button. It shows the loading dialog,
		// refreshes, then closes the dialog and reruns this method, which either shows the card or
		// sets up the retry again.
		if (myVipCard == null) {
			tv_vip_error.setVisibility(View.VISIBLE);
			tv_vip_error.setText(context.getResources().getString(R.string.my_message_serverconnectionerror));
			tv_vip_error.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mLoadingDialog.show();
					 mApiGetHelper.refreshMemberCardInfo(new RefreshCallback() {
						@Override
						public void onFinish() {
							mLoadingDialog.cancel();
							initMemberCardInfo();
						}
					});
				}
			});
		} else {
			tv_vip_error.setVisibility(View.GONE);
			String cardNumber = myVipCard.getCardCode();

			if (cardNumber != null) {
				vip_number.setText(cardNumber);
				setImage(cardNumber);
				vip_number.setText(cardNumber);
			}
			// Strips ASCII and full-width colons from the name and appends one ASCII colon, so
			// both "Gold：" and "Gold" show as "Gold:".
			String cardName = myVipCard.getName().replace(":","").replace("：","")+":";

			tv_vip_card.setText(cardName);
			tv_mycard_relax.setVisibility(View.GONE);
			tv_freeze_vip_card.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rejects codes containing U+4E00 to U+9EAE, with a toast, and leaves the image unchanged. An
	 * empty code or a WriterException also yields no bitmap, so the image and its click handler
	 * are set only on success.
	 */
	private void setImage(String code) {
		int size = code.length();
		for (int i = 0; i < size; ++i) {
			int c = code.charAt(i);
			if (0x4E00 <= c && c < 0x9EAF) {
				ToastHelper.showToastShort(context,"无法显示条形码，条形码不能包含中文。");
				return;
			}
		}
		Bitmap bmp = null;
		if (code != null && !"".equals(code)) {
			try {
				bmp = CreateOneDCode(code);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}

		if (bmp != null) {
			iv_vip.setImageBitmap(bmp);
			iv_vip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the raw code under the "code" extra and ignores rapid repeat taps.
					if(!FastClickUtil.isFastClick()){
							Intent intent = new Intent(context, MyCardQRActivity.class);
							intent.putExtra("code", code);
							context.startActivity(intent);
					}
				}
			});
		}

	}
	
	/**
	 * Requests a Code 128 bitmap of screen width minus 30 dp by 200 pixels. If dip2px gives 90
	 * pixels, a 1080-pixel screen requests 990 by 200. The bitmap uses the matrix's own size. Only
	 * set modules are painted black; the rest stay 0, which is transparent in ARGB_8888.
	 */
	public Bitmap CreateOneDCode(String content) throws WriterException {
		// 生成一维条码,编码时直接指定大小
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.CODE_128, (int) new ScreenUtils(context).getScreenWidth()-UnitUtil.dip2px(context, 30), 200);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	protected void setListener() {
		ll_member_card_ticket.setOnClickListener(this);
		ll_member_card_right.setOnClickListener(this);
		ll_member_card_upgrade.setOnClickListener(this);
		
		tv_mycard_relax.setOnClickListener(this);
		tv_freeze_vip_card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The coupon and relax rows start activities, the rights and upgrade rows only show fixed
		// toasts, and other IDs do nothing.
		if(!FastClickUtil.isFastClick()){
			switch (v.getId()) {
			case R.id.ll_member_card_ticket:
				ActivityStartHelper.startActivity(context,MyCouponMenu.class);
				break;
			case R.id.ll_member_card_right:
				ToastHelper.showToastShort(context,"会员专属权益");
				break;
			case R.id.ll_member_card_upgrade:
				ToastHelper.showToastShort(context,"示例商城 会员计划");
				break;
			case R.id.tv_mycard_relax:
				ActivityStartHelper.startActivity(context,MyVIPRelax.class) ;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public int getId() {
		return 0;
	}
	public void back(){
		nMiddleManager.goBack();
	}
}
