/*
 * Lets a logged-in user book a children's stroller or a wheelchair for a time at most three
 * calendar days ahead, and shows the desk's phone, address and rules. onCreateView builds the
 * helpers first, then wires the views and pre-fills the phone field from the stored user. The time
 * picker checks the chosen time with dateInterval, which counts calendar days between two
 * instants. Only an accepted time is stored in mBorrowTime. postData validates the login, name,
 * phone and that stored time, then posts a ChairsBookRequest and closes the screen when the server
 * replies with error code 0.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.fuwu.ChairsBookRequest;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.CallHelper;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MapOidHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.map.helper.MapActivityHelper;
import com.bradetec.kingmo.view.dialogs.DatetimePickerDialog;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.utils.FastClickUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 类名：YuJieTongCheLunYiFragment
 * 功能描述：预借童车轮椅
 */
public class YuJieTongCheLunYiFragment extends Fragment {
  private LinearLayout ll_jicunshijian,ll_service_line,ll_service_location;
  private LinearLayout fuwu_phone,fuwu_address;
  private TextView tv_yujieshijian,tv_tongche,tv_lunyi,tv_notice,tv_service_line,tv_service_location;
  private FragmentActivity mActivity;
  private View mView;
  private Button btn_post;
  private RadioButton rb_tongche;
  private LayoutInflater mLayoutInflater;
  /**
   * Chosen booking time as "yyyy-MM-dd HH:mm" text; it stays null until a time passes the
   * three-day check in the picker.
   */
  private String mBorrowTime;
  private RadioButton rb_lunyi;
  private EditText et_name,et_phone;
  private ApiPostOrPutHelper mApiPostOrPutHelper;
  private LoginHelper mLoginHelper;
  private RelativeLayout rule_rel;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_yujietongchelunyi, container,
        false);
    mLayoutInflater = inflater;
    // initData runs first because initView reads mLoginHelper to pre-fill the phone field.
    initData();
    initView();
    setToolBar();
    return mView;
  }

  private void initView() {
    ClickListener clickListener = new ClickListener();
    ll_jicunshijian = (LinearLayout) mView.findViewById(R.id.ll_jicunshijian);
    ll_service_line = (LinearLayout) mView.findViewById(R.id.ll_service_line);
    ll_service_location = (LinearLayout) mView.findViewById(R.id.ll_service_location);
    tv_service_line = (TextView) mView.findViewById(R.id.tv_service_line);
    fuwu_phone = (LinearLayout) mView.findViewById(R.id.fuwu_phone);
    fuwu_address = (LinearLayout) mView.findViewById(R.id.fuwu_address);
    rule_rel=(RelativeLayout)mView.findViewById(R.id.rule_rel);
    String tel = MapOidHelper.getPhoneYJTC();
    if (StringUtils.isNotEmpty(tel)) {
      tv_service_line.setText(tel);
    } else {
      fuwu_phone.setVisibility(View.GONE);
    }
    tv_service_location = (TextView) mView.findViewById(R.id.tv_service_location);
    String address = MapOidHelper.getAddressYJTC();
    if (StringUtils.isNotEmpty(address)) {
      tv_service_location.setText(address);
    } else {
      fuwu_address.setVisibility(View.GONE);
    }
    tv_yujieshijian = (TextView) mView.findViewById(R.id.tv_yujieshijian);
    tv_tongche = (TextView) mView.findViewById(R.id.tv_tongche);
    tv_lunyi = (TextView) mView.findViewById(R.id.tv_lunyi);
    tv_notice = (TextView) mView.findViewById(R.id.tv_notice);
    String description = FuWuHelper.getYjtcDescription();
    if (StringUtils.isNotEmpty(description)) {
      tv_notice.setVisibility(View.VISIBLE);
      tv_notice.setText(description);
    } else {
      tv_notice.setVisibility(View.GONE);
    }
    rb_tongche = (RadioButton) mView.findViewById(R.id.rb_tongche);
    rb_lunyi = (RadioButton) mView.findViewById(R.id.rb_lunyi);
    btn_post = (Button) mView.findViewById(R.id.btn_post);
    et_name=(EditText)mView.findViewById(R.id.et_gukexingming);
    et_phone=(EditText)mView.findViewById(R.id.et_lianxidianhua);
    if(mLoginHelper.getUserInfo()!=null) {
      et_phone.setText(mLoginHelper.getUserInfo().getPhone());
      // The phone is checked for null before setSelection because calling length() on a null phone
      // would throw; setSelection places the cursor after the pre-filled digits.
      if (mLoginHelper.getUserInfo().getPhone() != null) {
        et_phone.setSelection(mLoginHelper.getUserInfo().getPhone().length());
      }
    }

    ll_service_line.setOnClickListener(clickListener);
    ll_service_location.setOnClickListener(clickListener);
    tv_tongche.setOnClickListener(clickListener);
    tv_lunyi.setOnClickListener(clickListener);
    ll_jicunshijian.setOnClickListener(clickListener);
    btn_post.setOnClickListener(clickListener);
    rule_rel.setOnClickListener(clickListener);
    // The stroller option starts checked; postData sends "wheel" whenever this button is not
    // checked.
    rb_tongche.setChecked(true);
  }
  private void initData() {
    mLoginHelper = new LoginHelper(mActivity);
    mApiPostOrPutHelper=new ApiPostOrPutHelper(mActivity);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (FragmentActivity) context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }
  private void setToolBar() {
    ToolBarManager.getInstance().init(mActivity, mView);
    ToolBarManager.getInstance().setTitle(
        mActivity.getString(R.string.fragment_title_yujietongchenglunyi));
    ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mActivity.finish();
          }
        });
  }
  /**
   * Counts calendar days from time_two to time_one and ignores the time of day. Within one year
   * the result is the day-of-year difference, for example day 103 minus day 100 gives 3. If
   * time_one falls in an earlier year, the same plain subtraction is used. If it falls in a later
   * year, the count is handed to numerical.
   */
  public int dateInterval(long time_one, long time_two){
    Calendar calendar_one = Calendar.getInstance();
    calendar_one.setTimeInMillis(time_one);
    Calendar calendar_two = Calendar.getInstance();
    calendar_two.setTimeInMillis(time_two);
    int y_one = calendar_one.get(Calendar.YEAR);
    int y_two = calendar_two.get(Calendar.YEAR);
    int d_one = calendar_one.get(Calendar.DAY_OF_YEAR);
    int d_two = calendar_two.get(Calendar.DAY_OF_YEAR);
    int date = 0;
    if(y_one-y_two>0){
      //跨年事件
      date = numerical(date,d_one,d_two,y_one,y_two,calendar_two);
    }else{
      date=d_one-d_two;
    }
    return date;
  }
  /**
   * Starts from the day-of-year difference and adds the length of each year from time_two's year
   * up to, but not including, time_one's year. Example: from day 365 of a 365-day year to day 2 of
   * the next year gives 2 - 365 + 365 = 2. Leap-year lengths are collected in d366 and added after
   * the loop, which gives the same total. The incoming date value is overwritten at once, and the
   * caller's calendar_two is advanced one year per pass.
   */
  public int numerical(int date, int d_one, int d_two, int y_one, int y_two, Calendar calendar_two) {
    date=d_one-d_two;
    int diff_year=y_one-y_two;
    List<Integer> d366=new ArrayList<Integer>();
    if(calendar_two.getActualMaximum(Calendar.DAY_OF_YEAR)==366){
      System.out.println(calendar_two.getActualMaximum(Calendar.DAY_OF_YEAR));
    }
    for(int i=0;i<diff_year;i++){
      int d=calendar_two.getActualMaximum(Calendar.DAY_OF_YEAR);
      // Advancing the year before the next pass makes getActualMaximum report the following year's
      // length.
      calendar_two.set(Calendar.YEAR,calendar_two.get(Calendar.YEAR)+1);
      if(d!=366){
        date+=d;
      }else{
        d366.add(d);
      }
    }
    for(int i=0;i<d366.size();i++){
      if(d366.size()>=1){
        date+=d366.get(i);
      }
    }
    return date;
  }
  /**
   * Parses the picker's text in the device's default time zone and returns epoch milliseconds.
   */
  public long getDateTime(String str){
    return getDateByFormat(str,"yyyy-MM-dd HH:mm").getTime();
  }
  /**
   * Returns null instead of throwing when the string does not match the pattern.
   */
  public Date getDateByFormat(String dateStr, String fomt) {
    Date d = null;
    SimpleDateFormat sdf = new SimpleDateFormat(fomt);
    try {
      d = sdf.parse(dateStr);
    } catch (Exception e) {
      d = null;
    }
    return d;
  }
  /**
   * 预借童车/轮椅提交数据
   */
  private void postData(){
    // Without a login nothing is validated or sent; only a toast is shown.
    if(!mLoginHelper.isLogin()){
      ToastHelper.showToastShort(mActivity, R.string.string_not_login);
    }
    else {
      String name=et_name.getText().toString();
      String phone=et_phone.getText().toString();
      // The checks run in the order name, phone, time, and only the first one that fails is
      // reported. The text is not trimmed, so input made only of whitespace passes.
      if(name.equals("")){
        ToastHelper.showToastShort(mActivity, R.string.string_name_wrong);
      }else if(phone.equals("")){
        ToastHelper.showToastShort(mActivity, R.string.string_lianxidianhua_wrong);
      }else if(mBorrowTime==null||mBorrowTime.equals("")) {
        ToastHelper.showToastShort(mActivity, R.string.string_yujieshijian_wrong);
      }else {
        int memberId = mLoginHelper.getUserID();
        ChairsBookRequest request = new ChairsBookRequest();
        if (rb_tongche.isChecked()) {
          request.setType("children");
        } else {
          request.setType("wheel");
        }
        // Each request books exactly one item.
        request.setCount("1");
        request.setName(name);
        request.setMob(phone);
        // The booking time is converted from the same pattern the picker produces.
        request.setBookTime(DateUtils.getTimestampString(mBorrowTime, "yyyy-MM-dd HH:mm"));
        mApiPostOrPutHelper.bookChairs(memberId, request, new ApiPostOrPutResultCallback() {
          @Override
          public void onResult(int errorCode) {
            // Only success is handled here, with a toast and closing the screen; any other code
            // leaves the form as it was.
            if (errorCode == 0) {
              ToastHelper.showToastShort(mActivity, R.string.string_post_success);
              mActivity.finish();
            }
          }
        });
      }
    }
  }
  class ClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (FastClickUtil.isFastClick()){
        return;
      }
      switch (v.getId()) {
        case R.id.btn_post:
          postData();
          break;
        case R.id.ll_service_line:
          CallHelper.dialPhoneNumber(mActivity, tv_service_line
              .getText().toString());
          break;
        case R.id.ll_service_location:
          // The fid and oid strings are parsed as numbers, so Long.valueOf and Integer.valueOf
          // throw NumberFormatException if either one is not numeric.
          new MapActivityHelper().goShop(mActivity, Long.valueOf(MapOidHelper.getFidYJTC()),Integer.valueOf(MapOidHelper.getOidYJTC()),"11");
          break;
        case R.id.ll_jicunshijian:
          final DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(
              mActivity);
          // The picker opens at the time currently shown in tv_yujieshijian.
          dtDialog.setTitle(R.string.string_select_yujieshijian)
              .setTime(tv_yujieshijian.getText().toString())
              .setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              }).setPositiveButton(R.string.string_btn_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // endTime is the picked time and startTime is now, so date is the number of
                  // calendar days ahead. Example: any hour three days from today gives 3 and is
                  // accepted. Four days ahead gives 4 and a past day gives a negative value, and
                  // both are rejected. An earlier hour today gives 0 and is accepted.
                  long endTime=getDateTime(dtDialog.getTime());
                  long startTime=new Date().getTime();
                  int date=dateInterval(endTime,startTime);
                  if(!(date>=0&&date<=3)){
                    ToastHelper.showToastShort(mActivity, "抱歉,只能提前3天预约");
                  }else {
                    // The label and mBorrowTime are updated together and only after the check
                    // passes, so postData only ever sees accepted times.
                    tv_yujieshijian.setText(dtDialog.getTime());
                    mBorrowTime = dtDialog.getTime();
                  }
                }
              });
          dtDialog.create().show();
          break;
        case R.id.tv_tongche:
          // Tapping the text label checks the matching radio button.
          rb_tongche.setChecked(true);
          break;
        case R.id.tv_lunyi:
          rb_lunyi.setChecked(true);
          break;
        case R.id.rule_rel:
          // 打开服务规则页面
          String rulesUrl = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Static();
          // Page parameters for the stroller and wheelchair rules are recorded first, and the
          // nested browser then opens the rules URL.
          new BrowserJSHelper(mActivity).setNormalPageParamter("jsParams", "Service/chair", 5);
          ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, rulesUrl, true, false);
          break;
        default:
          break;
      }
    }
  }
}
