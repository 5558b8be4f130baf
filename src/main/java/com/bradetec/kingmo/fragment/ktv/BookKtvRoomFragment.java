/*
 * Drives the room-booking screen: it reads the room, session and date chosen on the previous
 * screen, lets the user pick a price, an arrival time and a phone number, and then books the room
 * after an SMS check. Data enters through the fragment arguments and is shown in initData. A send
 * click requests a code and starts a 60-second countdown thread, which posts messages to the
 * handler to update the button. A book click first verifies the entered code with the same phone
 * and captchaId used for the send, and only a successful check leads to commitData and the booking
 * request.
 */
package com.bradetec.kingmo.fragment.ktv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.ktv.KtvPriceSelectAdapter;
import com.bradetec.kingmo.bean.KtvBookRequest;
import com.bradetec.kingmo.bean.KtvBoxData;
import com.bradetec.kingmo.bean.KtvDateInfo;
import com.bradetec.kingmo.bean.KtvSessionTypeData;
import com.bradetec.kingmo.bean.Smscaptcha;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SameTimeHepler;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.LinearLayoutListView.MyLinearLayoutForListView;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.view.dialog.TimePickerDialog;
import com.bradetec.library.view.dialog.data.Type;
import com.bradetec.library.view.dialog.listener.OnDateSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.http.entity.StringEntity;

/**
 * 预定房间界面
 * <p>
 * 该界面包含的数据有： boxsData sessionType dateInfo
 */
public class BookKtvRoomFragment extends Fragment implements View.OnClickListener, OnDateSetListener {
    /**
     * Set in onAttach, which runs before onCreateView, so it and the two helpers below are ready
     * when the view is built.
     */
    private FragmentActivity mActivity;
    private View mView;
    private LayoutInflater mLayoutInflater;

    private LoginHelper mLoginHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;

    private TextView mBox_name;
    private TextView mDate_str;
    private TextView mSession_str;
    private MyLinearLayoutForListView mPrice_data;
    private LinearLayout mLl_time;
    private TextView mTv_time;
    private EditText mPhone_et;

    private RelativeLayout mSend_btn;
    private TextView mMessage_str;
    private EditText mAuth_code_et;
    private Button mBtn_book;

    //滚轮 选择时间
    private TimePickerDialog timePickerDialog;
    /**
     * Joins the date string from ktvDateInfo with an HH:mm time into one parseable moment, both
     * for the picker bounds and for currentTime.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Epoch milliseconds of the chosen arrival time. It starts at the session start on the booked
     * date, or 0 if that fails to parse, and onDateSet replaces it.
     */
    private long currentTime;//当前选择的时间
    //滚轮活动区间的开始时间 结束时间
    private String startTime = "00:00";
    /**
     * These defaults stay in effect only when the session time string cannot be split into two
     * parts.
     */
    private String endTime = "24:00";

    //上个界面传来的数据
    private KtvBoxData.BoxsBean boxsBean;
    private KtvSessionTypeData ktvSessionTypeData;
    private KtvDateInfo ktvDateInfo;
    private KtvBoxData.BoxsBean.PriceBean priceBean;

    //短信验证参数
    private String phone;
    /**
     * Volatile because the countdown thread decrements it while the UI thread reads it in the
     * handler and sets it to 0 in onDestroyView.
     */
    private volatile int countdown = 60;
    private String authcode;
    /**
     * Regenerated on every send click and sent with both the send and the verify request, so a
     * code only verifies against the most recent send.
     */
    private String captchaId;
    private int sendResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ktv_book_room, container, false);
        mLayoutInflater = inflater;
        getParamater();
        // Returns before setToolBar, initView and initData when any argument is missing, because
        // initData reads all three beans.
        if (null == boxsBean || null == ktvSessionTypeData || null == ktvDateInfo) {
            mActivity.finish();
            return mView;
        }
        setToolBar();
        initView();
        initData();
        return mView;
    }

    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    // All three beans come from a nested Bundle stored under "bundle" in the
                    // arguments, not from the arguments themselves.
                    boxsBean = (KtvBoxData.BoxsBean) bundle.getSerializable("boxsData");
                    ktvSessionTypeData = (KtvSessionTypeData) bundle.getSerializable("sessionType");
                    ktvDateInfo = (KtvDateInfo) bundle.getSerializable("dateInfo");
                }
                if (null == boxsBean || null == ktvSessionTypeData || null == ktvDateInfo) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mBox_name = (TextView) mView.findViewById(R.id.box_name);
        mDate_str = (TextView) mView.findViewById(R.id.date_str);
        mSession_str = (TextView) mView.findViewById(R.id.session_str);
        mPrice_data = (MyLinearLayoutForListView) mView.findViewById(R.id.price_data);
        mLl_time = (LinearLayout) mView.findViewById(R.id.ll_time);
        mTv_time = (TextView) mView.findViewById(R.id.tv_time);
        mPhone_et = (EditText) mView.findViewById(R.id.phone_et);
        mSend_btn = (RelativeLayout) mView.findViewById(R.id.send_btn);
        mMessage_str = (TextView) mView.findViewById(R.id.message_str);
        mAuth_code_et = (EditText) mView.findViewById(R.id.auth_code_et);
        mBtn_book = (Button) mView.findViewById(R.id.btn_book);

        mLl_time.setOnClickListener(this);
        mSend_btn.setOnClickListener(this);
        mBtn_book.setOnClickListener(this);

    }

    private void initData() {
        try {
            // Pre-fills the phone field from the stored user info. Any failure there, such as no
            // user info, only leaves the field empty.
            mPhone_et.setText(mLoginHelper.getUserInfo().getPhone());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBox_name.setText(boxsBean.getName());
        mDate_str.setText(ktvDateInfo.getDateStr());
        mSession_str.setText(ktvSessionTypeData.getName() + ktvSessionTypeData.getSessionTime());

        //设置适配器
        if (boxsBean.getPrice() != null && boxsBean.getPrice().size() > 0) {
            final KtvPriceSelectAdapter ktvPriceSelectAdapter = new KtvPriceSelectAdapter(mActivity, boxsBean.getPrice());
            mPrice_data.setAdapter(ktvPriceSelectAdapter);
            // The first price is highlighted and taken as the default so that a booking always
            // carries a price when one exists.
            ktvPriceSelectAdapter.selectPosition(0);
            priceBean = boxsBean.getPrice().get(0);
            mPrice_data.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
                @Override
                public void onItemClicked(View v, Object obj, int position) {
                    priceBean = (KtvBoxData.BoxsBean.PriceBean) obj;
                    ktvPriceSelectAdapter.selectPosition(position);
                }
            });
        }

        //获取时间区间
        try {
            // The session time is expected as "start-end", for example "20:00-02:00", giving
            // startTime "20:00" and endTime "02:00".
            String[] times = ktvSessionTypeData.getSessionTime().split("-");
            startTime = times[0];
            endTime = times[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        //默认的到店时间即初始的开始时间
        mTv_time.setText(startTime);

        //获取当前选择的时间
        try {
            // Gives the picker its initial position and gives commitData an arrival time even if
            // the user never opens the picker.
            currentTime = format.parse(ktvDateInfo.getDateStr() + " " + startTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            currentTime = 0;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        mLoginHelper = new LoginHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Setting countdown to 0 ends the countdown thread's loop after its current sleep.
        // Removing callbacks drops updates already queued for the destroyed view.
        countdown = 0;
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.string_zaixianyuding));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }


    /**
     * OnCLickListener
     */
    @Override
    public void onClick(View v) {
        // Ignores repeated taps in quick succession so that one tap cannot open two dialogs or
        // send two requests.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_time:
                // The dialog is rebuilt on each tap so that it opens at the latest chosen time. It
                // stays null only if the bounds failed to parse on the first attempt.
                initTimeDialog(currentTime, endTime, startTime);
                if (timePickerDialog != null) {
                    timePickerDialog.show(mActivity.getSupportFragmentManager(), "expect");
                }
                break;
            case R.id.send_btn:
                // Clearing phone first means an invalid number also blocks booking until a code is
                // sent to a valid one.
                phone = "";
                String phoneStr = mPhone_et.getText().toString().trim();
                // A UUID with its dashes removed gives a 32-character hex id.
                captchaId = UUID.randomUUID().toString().trim().replace("-", "");
                if (StrUtil.isPhone(phoneStr)) {
                    phone = phoneStr;
                    // 去掉国家区号前缀
                    if (phone.startsWith("86")) {
                        phone = phone.substring(2);
                    }
                    mSend_btn.setEnabled(false);
                    requestHttpSendSMSCode();
                } else {
                    ToastHelper.showToastShort(mActivity, "请输入正确的手机号");
                }
                break;
            case R.id.btn_book:
                // phone is only set by a send click with a valid number, so booking needs a code
                // to have been sent. Editing the field afterwards does not change the number used.
                if (phone == null || phone.equals("")) {
                    ToastHelper.showToastShort(mActivity, "请输入手机号");
                } else {
                    String captcha = mAuth_code_et.getText().toString().trim();
                    if (captcha.equals("")) {
                        ToastHelper.showToastShort(mActivity, "请输入验证码");
                    } else {
                        requestHttpB();
                    }
                }
                break;
        }
    }

    private void requestHttpB() {
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        HttpUtils http = new HttpUtils();
        try {
            // The body is the JSON built by getVerify from the typed code, the captchaId and the
            // phone of the last send.
            params.setBodyEntity(new StringEntity(getVerify(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/mall/api/v1/smscaptcha/verify", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    exception.printStackTrace();
                    ToastHelper.showToastShort(mActivity, "短信验证失败");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The booking is submitted only when the helper judges the verify response a
                    // success. Otherwise nothing more happens here.
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                    if (isSuccess) {
                        commitData();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getVerify() {
        String capthcha = mAuth_code_et.getText().toString().trim();
        String verifyJson = "";
        try {
            // If building the JSON throws, the empty string is sent as the body.
            verifyJson = mLoginHelper.getHttpPostJSONOfSMSCodeCheck(capthcha, captchaId, phone);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return verifyJson;
    }

    /**
     * requestHttpSendSMSCode 倒计时 getJson
     */
    private void requestHttpSendSMSCode() {
        L.i("requestHttp");
        // Disabled before the request so that repeated taps cannot send several codes. Each
        // failure path below enables it again.
        mSend_btn.setEnabled(false);


        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        HttpUtils http = new HttpUtils();
        try {
            params.setBodyEntity(new StringEntity(getJson(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST, "https://m.mall.example/mall/api/v1/smscaptcha/send", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    ToastHelper.showToastShort(mActivity, "短信验证码发送失败");
                    mSend_btn.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(responseInfo.result);
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                    if (isSuccess) {
                        Smscaptcha smscaptcha = JSONTools.fromJSONString(responseInfo.result,Smscaptcha.class);
                        // The send result is stored and logged. The countdown starts for any
                        // response the helper accepts.
                        sendResult = smscaptcha.getSendResult();
                        L.i("" + sendResult);
                        ToastHelper.showToastShort(mActivity, "短信验证码发送成功");
                        startButtonTimer();
                    } else {
                        // On an error response the user can try again at once, since no countdown
                        // runs.
                        mSend_btn.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void startButtonTimer() {
        // The countdown is reset to 60 each time, so a new send restarts the full wait.
        countdown = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (countdown > 0) {
                    SystemClock.sleep(1000);
                    // Message 171 refreshes the button label with the remaining seconds once per
                    // second. Message 170, sent after the loop, restores the send button.
                    handler.sendEmptyMessage(171);
                    countdown--;
                }
                handler.sendEmptyMessage(170);
            }
        }).start();
    }

    public String getJson() {
        String json = "";
        try {
            // Uses the phone with any 86 prefix removed and the captchaId from the same click.
            json = mLoginHelper.getHttpPostJSONOfSMSCode(phone, captchaId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i("getJson", json);
        return json;
    }

    /**
     * 定义Handler对象
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, where it was created, so it may touch views that the countdown
        // thread cannot.
        public void handleMessage(Message msg) {
            // Skips the update once the view is gone, as messages may still arrive after
            // onDestroyView.
            if (getView() == null) {
                return;
            }
            // 接收消息
            switch (msg.what) {
                // 发送验证码 60 修改为重新发送
                case 171:
                    // Keeps the button disabled and gray, with a label such as "重新获取(42s)", during
                    // the countdown.
                    mSend_btn.setEnabled(false);
                    mMessage_str.setTextColor(mActivity.getResources().getColor(R.color.black));
                    mSend_btn.setBackgroundResource(R.drawable.btn_background_gray);
                    mMessage_str.setText("重新获取(" + countdown + "s)");
                    break;
                // The final message restores the yellow, enabled send button with its original
                // label.
                case 170:
                    mSend_btn.setEnabled(true);
                    mSend_btn.setBackgroundResource(R.drawable.btn_yellow_selector_2_0);
                    mMessage_str.setText("发送验证码");
                    mMessage_str.setTextColor(mActivity.getResources().getColor(R.color.white));
                    break;
            }
        }
    };


    /**
     * 选择滚轮时间 初始化
     */
    private void initTimeDialog(long currentTime, String endTime, String startTime) {
        try {
            // The bounds are the session start and end on the booked date, in the same format that
            // produced currentTime.
            String endTimeStr = ktvDateInfo.getDateStr() + " " + endTime;
            String startTimeStr = ktvDateInfo.getDateStr() + " " + startTime;
            Date startDate = format.parse(startTimeStr);
            Date endDate = format.parse(endTimeStr);

            Type type = Type.HOURS_MINS;
            long minTime = startDate.getTime();
            long maxTime = endDate.getTime();
            // A session that ends at or before its start crosses midnight. For 20:00-02:00, max is
            // 02:00 on the booked date, so one day is added, giving 02:00 on the next day.
            if (maxTime <= minTime) {
                maxTime = maxTime + 86400 * 1000;
                type = Type.DAY_HOURS_MIN;
                // Once the range spans two days, the picker also needs a day wheel. If the next
                // day falls in a new month or year, it also needs month or year wheels, so the
                // wider type is chosen.
                if (!SameTimeHepler.isSameYear(minTime, maxTime)) {
                    type = Type.ALL;
                } else if (!SameTimeHepler.isSameMonth(minTime, maxTime)) {
                    type = Type.MONTH_DAY_HOUR_MIN;
                }
            }
            // This fragment is passed as the callback, so confirming a time calls onDateSet.
            timePickerDialog = new TimePickerDialog.Builder()
                    .setCallBack(this)
                    .setHourText("时")
                    .setMinuteText("分")
                    .setYearText("年")
                    .setMonthText("月")
                    .setCyclic(false)
                    .setTitleStringId("预计到达时间")
                    .setCurrentMillseconds(currentTime)
                    .setThemeColor(getResources().getColor(R.color.black))
                    .setMaxMillseconds(maxTime)
                    .setMinMillseconds(minTime)
                    .setType(type)
                    .setWheelItemTextNormalColor(getResources().getColor(R.color.textColorPrimary))
                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.black))
                    .setWheelItemTextSize(18)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * OnDateSetListener 选中时间后确定时间
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Date d = new Date(millseconds);
        // Only the time of day is shown, but the full milliseconds are kept so that commitData
        // formats the chosen moment.
        currentTime = millseconds;
        mTv_time.setText(timeFormat.format(d));
    }


    /**
     * 提交数据
     */

    private void commitData() {
        // Builds the booking from the arguments, the selected price, the verified phone and the
        // arrival time.
        int memberId = mLoginHelper.getUserID();
        KtvBookRequest request = new KtvBookRequest();
        request.setMemberId(memberId);
        request.setBoxTypeId(boxsBean.getId());
        request.setSessionTypeId(ktvSessionTypeData.getId());
        request.setPhone(phone);
        // The unit price is sent as text: the price name, a space, the currency unit string and
        // then the price.
        if (priceBean != null) {
            request.setUnitPrice(priceBean.getName() + " " + mActivity.getString(R.string.money_unit) + priceBean.getCarolPrice());
        }
        request.setBookedDate(ktvDateInfo.getDateStr());

        Date d = new Date(currentTime);
        // Seconds are appended as ":00", so an arrival at 21:30 is sent as "21:30:00". Only the
        // booked date is sent as the date, even when the chosen time falls on the next day.
        request.setReachTime(timeFormat.format(d) + ":00");

        mApiPostOrPutHelper.bookKtvRoom(request, new ApiPostOrPutResultCallback() {
            @Override
            public void onResult(int errorCode) {
                // Only error code 0 leads to the success toast, the screen with MineKtvFragment
                // and the closing of this activity. Other codes leave the user on this screen.
                if (errorCode == 0) {
                    ToastHelper.showToastShort(mActivity, R.string.string_book_success);
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineKtvFragment.class, null);
                    mActivity.finish();
                }
            }
        });
    }

}
