/*
 * A form to apply for a member card that takes a name, a phone number prefilled from the logged-in
 * user, an ID card number and a photo of the ID card front. onAttach stores the activity and
 * creates the image upload helper, and onCreateView creates the other helpers, binds the views,
 * sets up the toolbar and registers a receiver for "broadcast_set_picture". Tapping the image
 * uploads a photo through ImageUploadHelper, which receives results forwarded from
 * onActivityResult; the returned URL is stored in imgIdFont and in the image's tag. postData
 * validates the fields, derives the birthday and gender from the ID number and posts the request.
 * On success it broadcasts "broadcast_applyed_membercard" and finishes the activity.
 */
package com.bradetec.kingmo.fragment.huiyuanka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.membercard.ApplyCardProperties;
import com.bradetec.kingmo.bean.membercard.ApplyMemberCardRequest;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.utils.TextUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 申请会员卡
 *
 */
public class ApplyMemberCardFragment extends Fragment{
	
	private View mView;
	private LayoutInflater mLayoutInflater;

	private FragmentActivity mActivity;
	private LoginHelper mLoginHelper;
	private ImageUploadHelper mImageUploadHelper;
	private ApiPostOrPutHelper mApiPostOrPutHelper;
	
	private Button btn_post;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_idcard;
	
	private ImageView iv_idcard_font;
	
	/**
	 * Null until an upload returns a URL; postData refuses to submit while it is null.
	 */
	private String imgIdFont;
	
	private static final String IMG_IDCARD_BACK = "apply.membercard.idcard.back.picture";
	/**
	 * This key is passed to showBigImage, and the receiver matches it against the "image_key"
	 * extra.
	 */
	private static final String IMG_IDCARD_FONT = "apply.membercard.idcard.font.picture";
	private static final String IMG_MEMBER_PHOTO = "apply.membercard.member.photo";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_apply_membercard, container, false);
		mLayoutInflater = inflater;
		
		initData();
		initView();
		setToolBar();
		registerReceiver();
		
		return mView;
	}

	private void initView() {
		
		btn_post = (Button) mView.findViewById(R.id.btn_post);
		et_name = (EditText) mView.findViewById(R.id.et_name);
		et_phone = (EditText) mView.findViewById(R.id.et_phone);
		// The phone field starts with the logged-in user's phone number, and the user can still
		// edit it.
		et_phone.setText( mLoginHelper.getUserInfo().getPhone() );
		et_idcard = (EditText) mView.findViewById(R.id.et_idcard);
		iv_idcard_font = (ImageView) mView.findViewById(R.id.iv_idcard_font);
		
		ClickListener clickListener = new ClickListener();
		btn_post.setOnClickListener(clickListener);
		iv_idcard_font.setOnClickListener(clickListener);
		
		// The name field gets focus first, so typing starts there.
		et_name.setFocusable(true);
		et_name.setFocusableInTouchMode(true);
		et_name.requestFocus();
	}
	
	private void initData() {
		mLoginHelper = new LoginHelper(mActivity);
		mApiPostOrPutHelper =new ApiPostOrPutHelper(mActivity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		
		// Created in onAttach, so it already exists when onActivityResult forwards results to it.
		mImageUploadHelper = new ImageUploadHelper(mActivity, null,false);
		
	}
	
	// 返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Every result is forwarded unfiltered, and the helper handles the ones that belong to its
		// photo flow.
		mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}
	
	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_shenqinghuiyuanka));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving asks for confirmation first, because finishing the activity discards
				// everything entered in the form.
				SweetDialogHelper.showNormalDialog(mActivity, null, getString(R.string.string_close_apply_membercard),
						true, getString(R.string.cancel), getString(R.string.ok),
						new SweetDialogHelper.SweetDialogClickCallback() {

							@Override
							public void onClickConfirm() {
								mActivity.finish();
							}

							@Override
							public void onClickCancel() {
							}
						}, false);
			}
		});
	}
	
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!FastClickUtil.isFastClick()) {
				switch (v.getId()) {
					case R.id.btn_post:
						postData();
						break;
					case R.id.iv_idcard_font:
						// A null tag means no photo has been uploaded yet; once the tag holds the
						// URL, later taps show the uploaded image large instead of uploading
						// again.
						if (iv_idcard_font.getTag() == null) {
							setPicture(iv_idcard_font);
						} else {
							String imgUrl = iv_idcard_font.getTag().toString();
							ImageHelper.showBigImage(mActivity, imgUrl, IMG_IDCARD_FONT);
						}
						break;
				}
			}
		}
	}
	
	/**
	 * 设置图片 1024
	 *
	 * @param iv
	 */
	private void setPicture(final ImageView iv) {
		mImageUploadHelper.showPhotoDialog1024(new ImageUploadHelper.UploadEndCallback() {
			@Override
			public void uploadEnd(String imgURL, Bitmap bitmap) {
				// A null URL leaves both the image and imgIdFont unchanged.
				if(imgURL!=null){
					
					imgIdFont =imgURL;
					
					iv.setTag(imgURL);
					iv.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	private void postData(){
		
		String name = et_name.getText().toString();
		// Checks run in order (name, phone, ID number, photo), and the first failure shows a toast
		// and stops the submission.
		if(StringUtils.isEmpty(name)){
			ToastHelper.showToastShort(mActivity, R.string.string_name_hint);
			return;
		}
		
		String phone = et_phone.getText().toString();
		if(StringUtils.isEmpty(phone)){
			ToastHelper.showToastShort(mActivity, R.string.string_mob_hint);
			return;
		}else if(!StrUtil.isPhone(phone)){
			ToastHelper.showToastShort(mActivity, R.string.string_mob_hint);
			return;
		}
		
		String idcardNumber = et_idcard.getText().toString();
		if(StringUtils.isNotEmpty(idcardNumber)){
			
			// Once a number passes this check, the code below reads its characters 6 to 13 and its
			// second-to-last character.
			if(!TextUtils.checkIdCard(idcardNumber)) {
				ToastHelper.showToastShort(mActivity, R.string.string_idcard_wrong);
				return;
			}
			
		}else{
			ToastHelper.showToastShort(mActivity, R.string.string_idcard_empty);
			return;
		}
		
		// Characters 6 to 13, in the form YYYYMMDD, are rejoined as "YYYY-MM-DD".
		String y =idcardNumber.substring(6, 10);
		String m =idcardNumber.substring(10, 12);
		String d =idcardNumber.substring(12, 14);
		
		String birthday =y+"-"+m+"-"+d;
		// The second-to-last character is parsed as a digit: odd digits such as 3 give gender 1,
		// and even digits such as 4 give gender 2.
		int isMale =Integer.valueOf(idcardNumber.substring(idcardNumber.length() - 2, idcardNumber.length() - 1));
		
		int gender ;
		
		if (isMale % 2 == 0) {
			gender =2;
		} else {
			gender =1;
		}
		
		// 身份证照片
		if(imgIdFont==null){
			ToastHelper.showToastShort(mActivity, R.string.string_upload_idcard_font);
			return;
		}
		
		ApplyMemberCardRequest request =new ApplyMemberCardRequest();
		// An empty properties object is attached to the request.
		ApplyCardProperties properties =new ApplyCardProperties();
        request.setName(name);
		request.setBirthday(birthday);
		request.setGender(gender);
		request.setPhone(phone);
		request.setIdCard(idcardNumber);
		request.setIdCardFrontImg(imgIdFont);
		request.setProperties(properties);
		
		mApiPostOrPutHelper.applyMemberCard(request, new ApiPostOrPutResultCallback() {
			@Override
			public void onResult(int errorCode) {
				// For any non-zero error code, no feedback is given here and the form stays open.
				if(errorCode == 0){
					
					ToastHelper.showToastShort(mActivity,R.string.string_post_success);
					
					// Screens that listen for this action learn that an application was submitted.
					Intent mIntent = new Intent("broadcast_applyed_membercard");
					mActivity.sendBroadcast(mIntent);
					
					mActivity.finish();
					
				}
			}
		});
		
	}
	
	// //////////////////////////////////////////////broadcast
	private FlagReceiver receiver1;

	private void registerReceiver() {
		// A new receiver is registered each time the view is created.
		receiver1 = new FlagReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_set_picture");
		mActivity.registerReceiver(receiver1, filter);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver1);
	}

	public class FlagReceiver extends BroadcastReceiver {
		private static final String TAG = "FlagReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_set_picture")) {
				// Only a request carrying the ID-front key reopens the photo dialog for that
				// image.
				if (intent.getStringExtra("image_key").equals(IMG_IDCARD_FONT)) {
					setPicture(iv_idcard_font);
				}
			}
		}
	}

}
