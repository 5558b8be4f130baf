/*
 * Runs a restaurant table booking form that works in two modes, picked by the arguments. With no
 * booking object it collects name, phone, party size, remark and reach time, validates them and
 * posts them as JSON for the given restaurant. With a booking object it fills the same fields and
 * locks them for viewing. onCreateView wires the views, reads the arguments and then sets the
 * toolbar. Submit then runs the validation chain, the HTTP call and the navigation afterwards.
 */
package com.bradetec.kingmo.fragment.canting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.RestaurantBookInfo;
import com.bradetec.kingmo.bean.RestaurantBookRequestInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.dialogs.DatetimePickerDialog;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 餐厅预定页面
 */
public class RestaurantBookFragment extends Fragment {

	/**
	 * Set in onAttach and used for dialogs, toasts, string lookups and closing the screen.
	 */
	private FragmentActivity mActivity;
	private View mView;
	
	/**
	 * 餐厅ID
	 */
	private int restaurantId;
	/**
	 * 到达时间
	 */
	private long longReachTime = 0;
	
	private EditText et_name,et_phone,et_people,et_remark;
	private TextView tv_reachtime;
	private View btn_submit;
	
	private Dialog mLoadingDialog;
	
	/**
	 * Null means a new booking. Non-null means an existing booking is shown: its fields are filled
	 * and locked, and the title comes from its restaurant.
	 */
	private RestaurantBookInfo restaurantBookInfo = null;
	
    // 页面名称
    private final String mPageName = this.getClass().getName();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is not a FragmentActivity.
		mActivity = (FragmentActivity) context;
		
		// Created once per attach. submit shows it, and both HTTP callbacks cancel it.
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be looked up before getParamater, because showRestaurantBookInfo writes
		// into them. setToolBar runs last because the title and the submit button depend on
		// restaurantBookInfo.
		mView = inflater.inflate(R.layout.fragment_restaurant_book, container,
				false);

		// 初始化View
		initView();
		// 获取传递过来的参数
		getParamater();
		// 设置标题
		setToolBar();
		return mView;
	}

	/** 获取传递过来的参数 */
	private void getParamater() {
		// 捕获异常，防止出错，导致程序终止
		try {
			if (getArguments() != null) {
				// Arguments are expected nested under the key "bundle", holding an int
				// "restaurantId" and a Serializable "restaurantbookinfo". A missing id reads as 0.
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					//餐厅ID
					restaurantId = bundle.getInt("restaurantId");
					//餐厅预定信息
					restaurantBookInfo = (RestaurantBookInfo) bundle.getSerializable("restaurantbookinfo");
					
					// With neither an id nor a booking there is nothing to book or show, so the
					// host is closed. The method keeps running, but with a null booking nothing
					// more happens here.
					if (restaurantId <= 0 && restaurantBookInfo == null) {
						mActivity.finish();
					}
					
					if (restaurantBookInfo != null) {
						//显示预定信息
						showRestaurantBookInfo();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while reading arguments is printed and dropped, leaving whatever
			// fields were already set.
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示预定信息
	 */
	private void showRestaurantBookInfo(){
		// Each field is filled and disabled only when the booking has a value. Null strings, and
		// counts or times of 0 or less, leave that field empty and editable.
		if (restaurantBookInfo.getName() != null) {
			et_name.setText(restaurantBookInfo.getName());
			//不可编辑
			et_name.setEnabled(false);
		}
		if (restaurantBookInfo.getPhone() != null) {
			et_phone.setText(restaurantBookInfo.getPhone());
			//不可编辑
			et_phone.setEnabled(false);
		}
		if (restaurantBookInfo.getBookReachTime() > 0) {
			// Only the label is set here; longReachTime stays 0 in view mode.
			tv_reachtime.setText(DDUtils.getDateHour(restaurantBookInfo.getBookReachTime()));
			//不可点击
			tv_reachtime.setEnabled(false);
		}
		if (restaurantBookInfo.getPeopleCount()> 0) {
			et_people.setText(""+restaurantBookInfo.getPeopleCount());
			et_people.setEnabled(false);
		}
		if (restaurantBookInfo.getRemark() != null) {
			et_remark.setText(restaurantBookInfo.getRemark());
			et_remark.setEnabled(false);
		}
	}

	/** 初始化View */
	private void initView() {
		et_name = (EditText)mView.findViewById(R.id.et_name);
		et_phone = (EditText)mView.findViewById(R.id.et_phone);
		et_people = (EditText)mView.findViewById(R.id.et_people);
		et_remark = (EditText)mView.findViewById(R.id.et_remark);
		tv_reachtime = (TextView)mView.findViewById(R.id.tv_reachtime);
		btn_submit = mView.findViewById(R.id.btn_submit);
		
		tv_reachtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示时间选择
				showTimePicker();
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交预定
				submit();
			}
		});
	}
	
	/** 显示时间选择 */
	private void showTimePicker() {
		final DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(mActivity);
		// The current label text is handed to the picker through setTime. The negative button does
		// nothing, so the previous value is kept.
		dtDialog.setTitle(R.string.string_select_daodashijian)
				.setTime(tv_reachtime.getText().toString())
		        .setNegativeButton(R.string.string_btn_cancel,
		                new android.content.DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    }
		                }).setPositiveButton(R.string.string_btn_set,
		                new android.content.DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                            // The label and longReachTime both come from the picker's
		                            // string, parsed with "yyyy-MM-dd HH:mm", for example
		                            // "2010-03-12 12:00". Only this button sets longReachTime.
		                            tv_reachtime.setText(dtDialog.getTime());
		                            //这里要记录时间戳
		                            longReachTime = DateUtils.formatStr(dtDialog.getTime(),"yyyy-MM-dd HH:mm");
		                    }
		                });
		dtDialog.create().show();
	}
	
	/*
	 * 从Date中获取完整时间
	 * 如：2010-03-12 12:00
	 */
	public static String getTime(Date date)
	{
	    // A new formatter is built per call, using the default locale and time zone.
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    return format.format(date);
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		// Three title cases: a new booking gets the generic title; an existing one gets its
		// restaurant's name; if the restaurant or its name is null, the member booking title is
		// used.
		if (restaurantBookInfo == null) {
			ToolBarManager.getInstance().setTitle(
					mActivity.getString(R.string.fragment_restaurant_book_title));
		}else{
			if (restaurantBookInfo.getRestaurant() != null && 
					restaurantBookInfo.getRestaurant().getName() != null) {
				ToolBarManager.getInstance().setTitle(restaurantBookInfo.getRestaurant().getName());
			}else {
				ToolBarManager.getInstance().setTitle(
						mActivity.getString(R.string.fragment_member_restaurant_book_title));
			}
		}
		
		// The back arrow finishes the whole host activity.
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
		//显示提交按钮
		if (restaurantBookInfo == null) {
			// The button is made visible only for a new booking. Otherwise its visibility stays as
			// the layout defines it.
			btn_submit.setVisibility(View.VISIBLE);
		}
	}
	
	/** 提交预定 */
	private void submit(){
		// Validation runs in a fixed order: name, phone, party size, remark, reach time. The first
		// failing rule shows a toast and returns, so at most one message appears per tap.
		String name = et_name.getText().toString();
		String phone = et_phone.getText().toString();
		String people = et_people.getText().toString();
		String remark = et_remark.getText().toString();
		tv_reachtime.getText().toString();
		
		//判断是否为空
		if (name == null || name.equals("")) {
			// Name rules: it must be non-empty, at most 20 chars, and contain at least one CJK
			// ideograph according to isChinese(String). For example, "Li" fails the last rule, but
			// "李Li" passes.
			ToastHelper.showToastShort(mActivity, getString(R.string.fragment_restaurant_book_input_name_hint));
			return;
		} else {
			//判断长度是否正确
			if (name.length() > 20) {
				ToastHelper.showToastShort(mActivity, getString(R.string.fragment_restaurant_book_input_namelength_hint));
				return;
			}
			//判断是否为中文名字
			if (!RestaurantBookFragment.isChinese(name)) {
				ToastHelper.showToastShort(mActivity, getString(R.string.fragment_restaurant_book_input_namechinese_hint));
				return;
			}
		}
		//判断是否为空
		if (phone == null || phone.equals("")) {
			// Phone must be non-empty and pass StrUtil.isPhone.
			ToastHelper.showToastShort(mActivity, getString(R.string.fragment_restaurant_book_input_phone_hint));
			return;
		} else {
			//判断手机格式是否正确
			if (!StrUtil.isPhone(phone)) {
				ToastHelper.showToastShort(mActivity,getString(R.string.fragment_restaurant_book_input_phoneerror_hint));
				return;
			}
		}
		//判断是否为空
		int intPeople;
		if (people == null || people.equals("")) {
			ToastHelper.showToastShort(mActivity,getString(R.string.fragment_restaurant_book_input_people_hint));
			return;
		} else {
			try {
				// Text such as "abc", or a number too large for an int, throws and shows the same
				// error toast that "0" or "-2" get at the next check.
				intPeople = Integer.valueOf(people);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastHelper.showToastShort(mActivity,getString(R.string.fragment_restaurant_book_input_peopleerror_hint));
				return;
			}
			if (intPeople <= 0) {
				ToastHelper.showToastShort(mActivity,getString(R.string.fragment_restaurant_book_input_peopleerror_hint));
				return;
			}
		}
		//判断是否为空
		if (remark != null && !remark.equals("")) {
			//判断长度是否正确
			if (remark.length() > 140) {
				// Remark is optional: an empty one skips the check, and anything longer than 140
				// chars is rejected.
				ToastHelper.showToastShort(mActivity, getString(R.string.fragment_restaurant_book_input_remarklength_hint));
				return;
			}
		}
		//判断是否为空
		if (longReachTime == 0 ) {
			// A value of 0 means no time was confirmed in the picker.
			ToastHelper.showToastShort(mActivity,getString(R.string.fragment_restaurant_book_input_reachtime_hint));
			return;
		}
		
		//到了这里，就开始提交啦
		
		try {
			final RestaurantBookRequestInfo restaurantBookRequestInfo = new RestaurantBookRequestInfo();
			// errorCode is fixed at 0, and the member id comes from LoginHelper.
			restaurantBookRequestInfo.setErrorCode(0);
			LoginHelper mLoginHelper = new LoginHelper(mActivity);
			restaurantBookRequestInfo.setMemberId(mLoginHelper.getUserID());
			restaurantBookRequestInfo.setName(name);
			restaurantBookRequestInfo.setPeopleCount(intPeople);
			restaurantBookRequestInfo.setPhone(phone);
			// Integer division by 1000 drops the remainder, so 1268366400123 becomes 1268366400.
			restaurantBookRequestInfo.setReachTime(longReachTime/1000);
			restaurantBookRequestInfo.setRemark(remark);
			
			HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
			// The int id is formatted as decimal through %1$s, so an id of 12 produces the path
			// segment "restaurants/12".
			final String url = String.format(
					"https://m.mall.example/jingfeng/api/v1/catering/restaurants/%1$s/tables/book",restaurantId);
			// The request body is the Gson JSON of the request object.
			final String params = new Gson().toJson(restaurantBookRequestInfo, RestaurantBookRequestInfo.class);
			// The dialog is shown before the POST, and each callback cancels it first.
			mLoadingDialog.show();
			httpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback<String>() {
				@Override
				public void onHttpSuccess(ResponseInfo<String> responseInfo) {
					mLoadingDialog.cancel();
					// The Boolean is unboxed in the if. When it is false, nothing further runs
					// here and the form stays open.
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity,responseInfo.result, true);
					if (isSuccess) {
						// After a success toast, the booking list screen is opened and this host
						// is finished, so going back does not return to the filled form.
						ToastHelper.showToastShort(mActivity, getString(R.string.fragment_restaurant_book_submit_success));
						//进入预定列表界面
						ActivityStartHelper.goActivityWhickNestSomefragment(
								mActivity, MemberRestaurantBookListFragment.class, null);
						//关闭当前界面
						mActivity.finish();
						
					}
				}

				@Override
				public void onHttpFailure(HttpException error, String msg) {
					// The error and msg arguments are ignored: a generic failure toast is shown
					// and the form stays filled so the user can retry.
					mLoadingDialog.cancel();
					ToastHelper.showToastShort(mActivity,
							getString(R.string.fragment_restaurant_book_submit_fail));
				}
			});
		} catch (Exception e) {
			// Exceptions while building or sending the request are printed and dropped, without a
			// toast.
			e.printStackTrace();
		}
	}
	
    /**
     * 判断是否为汉字
     * @param c 待判断的字符
     * @return true:是 false:否
     */
    private static boolean isChinese(char c) {
        // Maps the char to its Unicode block. Only the four listed ideograph blocks count.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Only ideographs count; CJK punctuation and full-width forms do not.
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) {
            return true;
        }
        return false;
    }
    /**
     * 判断是否包含汉字
     * @param strName 待判断的字符串
     * @return true:包含 false:不包含
     */
    public static boolean isChinese(String strName) {
        char[] ch = strName.toCharArray();
        // Returns on the first ideograph found, so the string only has to contain one. An empty
        // string returns false.
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面结束
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面开始
        MobclickAgent.onPageStart(mPageName);
    }
    
}
