/*
 * Shows a service booking form whose rows are chosen by the server, then posts the filled-in
 * values as a booking under the service key "luggage_check". When the view is created, the form
 * requests the list of item types for that key and makes a form row visible for each known service
 * name. On submit, `postData` checks only the visible rows and builds one `ServiceBookItem` per
 * known type from the matching input before sending. A picture is attached by tapping the image or
 * when a broadcast arrives with the matching image key. The uploaded image URL is stored in the
 * image view's tag.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.fuwu.ServiceBookItem;
import com.bradetec.kingmo.bean.fuwu.ServiceItemType;
import com.bradetec.kingmo.helper.CallHelper;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MapOidHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.dialogs.DatetimePickerDialog;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 行李存送
 *
 */
public class WuPinJiCunFragment extends Fragment {
	/**
	 * Image key shared by two paths: it is passed to `ImageHelper.showBigImage`, and
	 * `FlagReceiver` compares it with the "image_key" extra before reopening photo selection.
	 */
	private static final String IMG_DEPOSIT_OBJECT = "deposit.object.picture";
	/**
	 * Service names that are matched against `ServiceItemType.getServiceName()`; each one selects
	 * a single form row in `initData` and a single input value in `postData`, and any other name
	 * is ignored in both places.
	 */
	public static final String ITEM_NAME="concat_name";
	public static final String ITEM_MOB="concat_mob";
	public static final String ITEM_TIME="check_time";
	public static final String ITEM_NUM="num";
	public static final String ITEM_LUGGAGE="luggage_name";
	public static final String ITEM_IMAGE="upload_object_image";
	private LinearLayout fuwu_phone;
	private LinearLayout fuwu_address;
	private View mView;
	private TextView tv_service_line;
	private TextView tv_service_location;
	private TextView tv_jicunshijian;
	private TextView tv_notice;
	private ImageView iv_add_pic;
	private LinearLayout ll_jicunshijian;
	private LinearLayout ll_service_line;
	private LinearLayout ll_service_location;
	private Button btn_post;
	private EditText et_name;
	private EditText et_wupinmingcheng;
	private EditText et_count;
	private EditText et_phone;
	private LoginHelper mLoginHelper;
	private ApiPostOrPutHelper mApiPostOrPutHelper;
	private ImageUploadHelper mImageUploadHelper;
	private FragmentActivity mActivity;
	private FlagReceiver receiver;
	/**
	 * Set only by the date picker's positive button, so it stays null until the user confirms a
	 * time; `postData` treats null and "" alike as missing.
	 */
	private String mDepositTime;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mLl_person;
	private LinearLayout mLl_time;
	private LinearLayout mLl_gift_name;
	private LinearLayout mLl_gift_count;
	private LinearLayout mLl_person_tel;
	private LinearLayout mLl_photo;
	private ApiGetHelper mApiGetHelper;
	/**
	 * Stays null until the type-list request returns; `postData` refuses to send when it is null
	 * or empty.
	 */
	private List<ServiceItemType> mDataList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// `initData` starts the request whose callback changes the row views that `initView` looks
		// up, so the result must arrive after `initView` has run.
		mView = inflater.inflate(R.layout.fragment_wupinjicun, container, false);
		mLayoutInflater=inflater;
		initData();
		initView();
		setToolBar();
		// Runs after `onAttach`, which sets the `mActivity` that the receiver is registered on.
		registerReceiver();
		return mView;
	}

	private void initView(){
		ClickListener clickListener=new ClickListener();
		ll_jicunshijian=(LinearLayout)mView.findViewById(R.id.ll_jicunshijian);
		ll_service_line=(LinearLayout)mView.findViewById(R.id.ll_service_line);
		ll_service_location=(LinearLayout)mView.findViewById(R.id.ll_service_location);
		tv_service_line=(TextView)mView.findViewById(R.id.tv_service_line);
		fuwu_phone=(LinearLayout)mView.findViewById(R.id.fuwu_phone);
		fuwu_address=(LinearLayout)mView.findViewById(R.id.fuwu_address);
		// With no configured number the whole phone row is hidden; otherwise the same text is
		// dialed when the row is tapped.
		String  tel=MapOidHelper.getPhoneWPJC();
		if (StringUtils.isNotEmpty(tel)){
			tv_service_line.setText(tel);
		}else{
			fuwu_phone.setVisibility(View.GONE);
		}

		tv_service_location=(TextView)mView.findViewById(R.id.tv_service_location);
		String  address=MapOidHelper.getAddressWPJC();
		if (StringUtils.isNotEmpty(address)){
			tv_service_location.setText(address);
		}else{
			fuwu_address.setVisibility(View.GONE);
		}
		tv_jicunshijian=(TextView)mView.findViewById(R.id.tv_jicunshijian);
		tv_notice=(TextView)mView.findViewById(R.id.tv_notice);
		// The notice is shown only for a non-empty description and is hidden otherwise, so an
		// empty string and null look the same.
		String description = FuWuHelper.getWpjcDescription();
		if (StringUtils.isNotEmpty(description)) {
			tv_notice.setVisibility(View.VISIBLE);
			tv_notice.setText(description);
		} else {
			tv_notice.setVisibility(View.GONE);
		}
		iv_add_pic=(ImageView)mView.findViewById(R.id.iv_add_pic);
		btn_post=(Button)mView.findViewById(R.id.btn_post);
		et_name=(EditText)mView.findViewById(R.id.et_gukexingming);
		et_wupinmingcheng=(EditText)mView.findViewById(R.id.et_wupinmingcheng);
		et_count=(EditText)mView.findViewById(R.id.et_jicunshuliang);
		et_phone=(EditText)mView.findViewById(R.id.et_lianxidianhua);

		//获取个ll并实例化
        mLl_person=(LinearLayout)mView.findViewById(R.id.ll_person);
        // Visibility of these rows is changed only by the type-list callback, and `postData` reads
        // it to decide which inputs are required.
        mLl_time=(LinearLayout)mView.findViewById(R.id.ll_time);
        mLl_gift_name=(LinearLayout)mView.findViewById(R.id.ll_gift_name);
        mLl_gift_count=(LinearLayout)mView.findViewById(R.id.ll_gift_count);
        mLl_person_tel=(LinearLayout)mView.findViewById(R.id.ll_person_tel);
        mLl_photo=(LinearLayout)mView.findViewById(R.id.ll_photo);

		ll_jicunshijian.setOnClickListener(clickListener);
		ll_service_line.setOnClickListener(clickListener);
		ll_service_location.setOnClickListener(clickListener);
		iv_add_pic.setOnClickListener(clickListener);
		btn_post.setOnClickListener(clickListener);

	}
	/**
	 * Builds the helpers with `mActivity`, so it needs `onAttach` to have run, and then asks for
	 * the item types configured for "luggage_check".
	 */
	private void initData(){
		mLoginHelper = new LoginHelper(mActivity);
		mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
		mLoginHelper = new LoginHelper(mActivity);
		mApiGetHelper = new ApiGetHelper(mActivity);
		//获取服务项类型列表
		mApiGetHelper.getServiceItemTypeList("luggage_check", new ApiGetResultCallback() {
			@Override
			public void onResult(Object object) {
				if (object != null) {
					// The callback's object is cast to a result holding a list of types. For
					// example, a list holding `concat_name` and `num` shows the person and count
					// rows and leaves every other row untouched.
					APIResultInfo<List<ServiceItemType>> apiResult = (APIResultInfo<List<ServiceItemType>>) object;
					mDataList = apiResult.getItems();
					// A null or empty list changes no visibility, and `postData` will later show
					// the failure toast.
					if (mDataList!=null && mDataList.size() > 0) {
						for (ServiceItemType data : mDataList) {
							if (data != null) {
								String serviceName = data.getServiceName();
								if(ITEM_NAME.equals(serviceName)){
									mLl_person.setVisibility(View.VISIBLE);

								}else if(ITEM_MOB.equals(serviceName)) {
									mLl_person_tel.setVisibility(View.VISIBLE);
								}else if (ITEM_TIME.equals(serviceName)) {
									mLl_time.setVisibility(View.VISIBLE);
								}else if(ITEM_NUM.equals(serviceName)){
									mLl_gift_count.setVisibility(View.VISIBLE);
								}else if(ITEM_LUGGAGE.equals(serviceName)){
									mLl_gift_name.setVisibility(View.VISIBLE);
								}else if(ITEM_IMAGE.equals(serviceName)){
									mLl_photo.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws if the host is not a `FragmentActivity`; the image helper is created
		// here so it exists before any activity result is forwarded.
		mActivity = (FragmentActivity)context;
		mImageUploadHelper = new ImageUploadHelper(mActivity, null, false);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in `onCreateView`, on the same activity.
		unregisterReceiver();
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the image helper, which completes the photo selection that
		// `setPicture` started.
		mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
	}

	private void setToolBar(){
		// The toolbar's left button closes the whole activity rather than popping this fragment.
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_wupinjicunfuwu));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left,null,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}


	/**
	 * Opens the photo dialog. On a successful upload the URL goes into the image view's tag, which
	 * is the only record of the picture that the click handler and `postData` read; a null URL
	 * leaves the previous picture and tag in place.
	 */
	private void setPicture(){
		//上传图片 1024大小
		mImageUploadHelper.showPhotoDialog1024(new ImageUploadHelper.UploadEndCallback() {
			@Override
			public void uploadEnd(String imgURL, Bitmap bitmap) {
				if (imgURL != null) {
					iv_add_pic.setTag(imgURL);
					iv_add_pic.setImageBitmap(bitmap);
				}
			}
		});
	}
	
	/**
	 * Checks login, then checks the inputs in a fixed order: name, time, phone, item name, count.
	 * Rows that are hidden are skipped. Only the first empty field gets a toast.
	 */
	private void postData(){
		if(!mLoginHelper.isLogin()){
			ToastHelper.showToastShort(mActivity,R.string.string_not_login);
			return;
		}
		String name = et_name.getText().toString();
		String wupinmingcheng=et_wupinmingcheng.getText().toString();
		String count = et_count.getText().toString();
        String phone = et_phone.getText().toString();
		// A field is required only while its row is visible. For example, an empty name with the
		// person row hidden falls through to the time check. The photo is never required.
		if(name.equals("") && mLl_person.getVisibility() == View.VISIBLE){
			ToastHelper.showToastShort(mActivity, R.string.string_gukexingming_wrong);
		}
		else if((mDepositTime == null || mDepositTime.equals("")) && mLl_time.getVisibility() == View.VISIBLE){
			ToastHelper.showToastShort(mActivity, R.string.string_jicunshijian_wrong);
		}
		else if(phone.equals("") && mLl_person_tel.getVisibility() == View.VISIBLE){
			ToastHelper.showToastShort(mActivity, R.string.string_lianxidianhua_wrong);
		}
		else if(wupinmingcheng.equals("") && mLl_gift_name.getVisibility() == View.VISIBLE){
			ToastHelper.showToastShort(mActivity, R.string.string_wupinmingcheng_wrong);
		}
		else if(count.equals("") && mLl_gift_count.getVisibility() == View.VISIBLE){
			ToastHelper.showToastShort(mActivity, R.string.string_jicunshuliang_wrong);
		}else {
			// Reached only when every visible required field has a value.
			int memberId = mLoginHelper.getUserID();
			/*预定列表*/
			List<ServiceBookItem> serviceList = new ArrayList<>();
			// Entries follow the order of the server list, and each value comes from its input. An
			// image entry is added only when a picture URL is stored in the tag. If the type list
			// is null or empty, nothing is sent and the failure toast is shown instead.
			if (mDataList!=null && mDataList.size() > 0) {
				for (ServiceItemType data : mDataList) {
					if (data != null) {
						String serviceName = data.getServiceName();
						if (ITEM_NAME.equals(serviceName)) {
							serviceList.add(new ServiceBookItem(data.getTypeId(), data.getTypeName(), serviceName, name,data.getFieldType()));

						} else if (ITEM_TIME.equals(serviceName)) {
							serviceList.add(new ServiceBookItem(data.getTypeId(), data.getTypeName(), serviceName,mDepositTime,data.getFieldType()));

						} else if (ITEM_LUGGAGE.equals(serviceName)) {
							serviceList.add(new ServiceBookItem(data.getTypeId(), data.getTypeName(), serviceName, wupinmingcheng,data.getFieldType()));
						} else if (ITEM_NUM.equals(serviceName)) {
							serviceList.add(new ServiceBookItem(data.getTypeId(), data.getTypeName(), serviceName,count,data.getFieldType()));
						} else if (ITEM_MOB.equals(serviceName)) {
							serviceList.add(new ServiceBookItem(data.getTypeId(), data.getTypeName(), serviceName, phone,data.getFieldType()));
						} else if (ITEM_IMAGE.equals(serviceName)) {
							if (iv_add_pic.getTag() != null) {
								String imgUrl = iv_add_pic.getTag().toString();
								serviceList.add(new ServiceBookItem(data.getTypeId(), data.getTypeName(), serviceName,imgUrl,data.getFieldType()));

							}
						}
					}

				}
				//POST 请求
				mApiPostOrPutHelper.bookMemberService("luggage_check", memberId, serviceList, new ApiPostOrPutResultCallback() {
					@Override
					public void onResult(int errorCode) {
						if (errorCode == 0) {
							ToastHelper.showToastShort(mActivity, R.string.string_post_success);
							mActivity.finish();
						}
					}
				});
            } else
				ToastHelper.showToastShort(mActivity, R.string.string_post_fail);
		}

	}

	private void registerReceiver(){
		// Prevents a second registration of the receiver on the same activity.
		if (receiver != null) {
			return;
		}
		receiver = new FlagReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_set_picture");
		mActivity.registerReceiver(receiver, filter);
	}
	private void unregisterReceiver(){
		mActivity.unregisterReceiver(receiver);
	}

	public class FlagReceiver extends BroadcastReceiver {
		private final static String TAG = "FlagReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action, together with an "image_key" extra equal to this fragment's key,
			// restarts photo selection; other keys are ignored.
			if (intent.getAction().equals("broadcast_set_picture")) {
				if(intent.getStringExtra("image_key").equals(IMG_DEPOSIT_OBJECT)) {
					setPicture();
				}
			}
		}
	}
	
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Taps that `FastClickUtil` reports as too fast are dropped, so a double tap on submit
			// does not post twice.
			if(!FastClickUtil.isFastClick()){
				switch (v.getId()) {
					case R.id.ll_service_line:
						CallHelper.dialPhoneNumber(mActivity, tv_service_line.getText().toString());
						break;
					case R.id.ll_service_location:
						BrowserJSInterface browserJSInterface = new BrowserJSInterface(mActivity);
						// Opens the map at the `fid` and `oid` supplied by `MapOidHelper` for this
						// service.
						browserJSInterface.gotoBradetecMap(MapOidHelper.getFidWPJC(), MapOidHelper.getOidWPJC(), false);
						break;
					case R.id.iv_add_pic:
						// The first tap picks and uploads a photo; once a URL is stored, later
						// taps show the full image instead.
						if(iv_add_pic.getTag() == null){
							setPicture();
						}else{
							String imgUrl = iv_add_pic.getTag().toString();
							ImageHelper.showBigImage(mActivity, imgUrl, IMG_DEPOSIT_OBJECT);
						}
						break;
					case R.id.ll_jicunshijian:
						final DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(mActivity);
						// The picker starts from the label's current text. Cancel changes nothing,
						// while Set writes the chosen time both to the label and to
						// `mDepositTime`, which is the value checked and sent.
						dtDialog.setTitle(R.string.string_select_jicunshijian)
								.setTime(tv_jicunshijian.getText().toString())
								.setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								})
								.setPositiveButton(R.string.string_btn_set, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										tv_jicunshijian.setText(dtDialog.getTime());
										mDepositTime = dtDialog.getTime();
									}
								});
						dtDialog.create().show();
						break;
					case R.id.btn_post:
						postData();
						break;
					default:
						break;
				}
			}
		}
	}
}
