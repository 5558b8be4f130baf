/*
 * Android screen that shows and edits the logged-in member's profile (nickname, gender, birthday,
 * phone, avatar) and offers logout. Initial values come from the launching intent's extras, which
 * are kept in `bundle` and updated by every later edit; onResume renders all rows from that
 * bundle. Nickname and gender are edited in child activities whose result codes write into the
 * bundle and set `changed`, so the next onResume sends the whole info JSON to the server with a
 * PUT. A birthday picked in the date dialog is sent at once. A new avatar is uploaded and then
 * recorded with a separate PUT of `headImg`, followed by a `member_refresh` broadcast. Logout
 * clears the stored login data and closes the screen after a one-second delay.
 */
package com.bradetec.kingmo.activity.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.UploadReturn;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.EshopHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.view.CircularImage;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.FileUtil;
import com.bradetec.library.utils.MD5;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 个人信息
 */
@Title(leftButtonBackgroundType = 2,
        leftButtonClicked = "back",
        middleText = "个人资料")
@SuppressLint("HandlerLeak")
public class ProfileDetail extends BaseActivity {


    /**
     * Rows are the click targets wired up in setListener; the TextViews and the CircularImage
     * beside them show the current values rendered by onResume.
     */
    private RelativeLayout rl_profile_touxiang;
    private RelativeLayout rl_profile_phone;
    private RelativeLayout rl_profile_nickname;
    private RelativeLayout rl_profile_sex;
    private RelativeLayout rl_profile_birthday;
    private RelativeLayout rl_profile_pass;
    private TextView tv_profile_nickname_data;
    private TextView tv_profile_sex_data;
    private TextView tv_profile_birthday_data;
    private TextView tv_profile_phone_data;
    private CircularImage tv_profile_touxiang_data;
    private TextView tv_myprofile_logout;

    private ListView areaListView;


    /**
     * Working date for the birthday picker; year, month and day hold the last known birthday with
     * month 1-based (1 to 12), falling back to 1990-1-1 when none is set.
     */
    private Calendar cal;
    private int year;
    private int month;
    private int day;

    /**
     * These are result codes that child screens finish with and that onActivityResult switches on;
     * NICKNAME and SEX are also used as request codes when starting those screens.
     */
    public static final int RESULT_CHANGE_PASSWORD = 100;
    public static final int RESULT_CHANGE_PHONE = 101;
    public static final int RESULT_CHANGE_SEX = 102;
    public static final int RESULT_CHANGE_NICKNAME = 103;
    /**
     * Gender code read from the bundle: 0 shows as not selected, 1 as "男", 2 as "女".
     */
    private int gender;
    /**
     * Holds the profile values; it is taken from the intent extras on first resume, and
     * child-screen results, the date picker and setTouxiang write into it.
     */
    private Bundle bundle = null;

    private String[] genders = {
            "男", "女"
    };

    /**
     * Becomes 1 once a child screen reports a nickname, phone or gender change; while it is
     * non-zero, each onResume calls httpChangeIfo instead of reloading from the intent.
     */
    private int changed;

    /**
     * Handles the avatar pick-crop-upload flow; onActivityResult forwards every result to it.
     */
    private ImageUploadHelper mImageUploadHelper;
    Context context;
    /*
     * 头像更换
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request codes and camera output file name for the local gallery, camera and crop path below.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    LoginHelper mLoginHelper;
    /**
     * Shared progress dialog shown during the profile PUT and during the logout delay.
     */
    Dialog mLoadingDialog;

    /**
     * Any message clears the four text rows and closes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_profile_nickname_data.setText("");
            tv_profile_sex_data.setText("");
            tv_profile_birthday_data.setText("");
            tv_profile_phone_data.setText("");
            finish();
        }
    };

    final String TAG = "ProfileDetail";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The helper gets this activity so it can start its own picker activities; their results
        // come back through onActivityResult.
        mImageUploadHelper = new ImageUploadHelper((Activity) context,null);
        mLoginHelper = new LoginHelper(this);
        mLoadingDialog = LoadingDialog.createLoadingDialog(this);

        setContentView(R.layout.profile_detail);
        ActivityTitleManager.getInstance()
                .init(this);
        ActivityTitleManager.getInstance()
                .setTitle("设置");

        rl_profile_touxiang = (RelativeLayout) findViewById(R.id.rl_profile_touxiang);
        rl_profile_phone = (RelativeLayout) findViewById(R.id.rl_profile_phone);
        rl_profile_nickname = (RelativeLayout) findViewById(R.id.rl_profile_nickname);
        // The gender row is bound to the rl_profile_change_password view id, so the gender branch
        // in onClick switches on that id.
        rl_profile_sex = (RelativeLayout) findViewById(R.id.rl_profile_change_password);
        rl_profile_birthday = (RelativeLayout) findViewById(R.id.rl_profile_birthday);
        rl_profile_pass = (RelativeLayout) findViewById(R.id.rl_profile_pass);

        tv_profile_sex_data = (TextView) findViewById(R.id.tv_profile_sex_data);
        tv_profile_nickname_data = (TextView) findViewById(R.id.tv_profile_nickname_data);
        tv_profile_birthday_data = (TextView) findViewById(R.id.tv_profile_birthday_data);

        tv_profile_phone_data = (TextView) findViewById(R.id.tv_profile_phone_data);
        tv_myprofile_logout = (TextView)findViewById(R.id.tv_myprofile_logout);
        tv_profile_touxiang_data = (CircularImage) findViewById(R.id.iv_profile_touxiang_data);


        setListener();

    }

    /**
     * The activity itself is the click listener for every row and for the logout text; onClick
     * dispatches on the view id.
     */
    public void setListener() {

        rl_profile_nickname.setOnClickListener(this);
        rl_profile_sex.setOnClickListener(this);
        rl_profile_birthday.setOnClickListener(this);
        rl_profile_phone.setOnClickListener(this);
        rl_profile_pass.setOnClickListener(this);
        tv_myprofile_logout.setOnClickListener(this);
        rl_profile_touxiang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Clicks that FastClickUtil reports as too quick are dropped, so a double tap cannot open
        // two screens or dialogs.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.rl_profile_touxiang: //头像修改
                    // The helper shows its own picker and calls back once the upload ends; the
                    // server record is updated with the new URL and the returned bitmap is shown
                    // at once.
                    mImageUploadHelper.showPhotoDialog(new ImageUploadHelper.UploadEndCallback() {
                        @Override
                        public void uploadEnd(String imgURL, Bitmap bitmap) {
                            // A null URL means no image was uploaded, so the avatar and server
                            // record stay as they were.
                            if(imgURL != null) {
                                updateUserIconInfo(imgURL);
                                tv_profile_touxiang_data.setImageBitmap(bitmap);
                            }
                        }
                    });

                    break;
                case R.id.tv_myprofile_logout: //注销
                    L.i("tv_myprofile_logout", "tv_myprofile_logout+sendEmptyMessage");
                    // Logout is offered only to a logged-in member; otherwise the click does
                    // nothing.
                    if (mLoginHelper.isLogin()) {
                        SweetDialogHelper.showNormalDialog(this,
                                null,
                                getString(R.string.fragment_mine_loginout_tip_text),
                                true,
                                getString(R.string.cancel),
                                getString(R.string.ok),
                                new SweetDialogHelper.SweetDialogClickCallback() {
                                    @Override
                                    public void onClickCancel() {
                                        //Do Nothing
                                    }

                                    @Override
                                    public void onClickConfirm() {
                                        // Member info, user ID (set to 0), user info and the cart
                                        // ID are all cleared before the close_activity broadcast,
                                        // so receivers already see the logged-out state.
                                        mLoginHelper.clearMemberInfo();
                                        mLoginHelper.saveUserID(0);
                                        mLoginHelper.clearUserInfo();
                                        EshopHelper eshopHelper = new EshopHelper(ProfileDetail.this);
                                        eshopHelper.clearCartId();
                                        Intent intent = new Intent("close_activity");
                                        context.sendBroadcast(intent);

                                        showLoading();
                                        // The handler hides the loading dialog and finishes this
                                        // screen 1000 ms later; the line after it runs straight
                                        // away, not after the delay.
                                        new Handler(){
                                            @Override
                                            public void dispatchMessage(Message msg) {
                                                super.dispatchMessage(msg);
                                                if(msg.what == 0){
                                                    hideLoading();
                                                    finish();
                                                }
                                            }
                                        }.sendEmptyMessageDelayed(0,1000);
                                        // Empties the profile values as soon as the user confirms
                                        // logout.
                                        bundle.clear();
                                    }
                                },
                                false);
                    }
                    break;
                case R.id.rl_profile_nickname: //昵称
                    // The nickname screen receives the whole bundle and answers with
                    // RESULT_CHANGE_NICKNAME plus a "nickname" extra.
                    Intent myIntent = new Intent(getApplicationContext(),
                            MyChangeNickName.class);

                    myIntent.putExtras(bundle);
                    startActivityForResult(myIntent, RESULT_CHANGE_NICKNAME);
                    break;
                case R.id.rl_profile_pass:
                    // The request code is MyChangePassword.RESULT_LOGINFINDPAW; a result with that
                    // code closes this screen in onActivityResult.
                    Intent intent = new Intent(context, LoginFindPaw.class);

                    startActivityForResult(intent, MyChangePassword.RESULT_LOGINFINDPAW);
                    break;
                case R.id.rl_profile_change_password: //性别
                    // The gender screen receives the bundle and answers with RESULT_CHANGE_SEX
                    // plus a "gender" extra.
                    Intent myIntent2 = new Intent(getApplicationContext(),
                            Sex.class);

                    myIntent2.putExtras(bundle);
                    startActivityForResult(myIntent2, RESULT_CHANGE_SEX);
                    break;

                case R.id.rl_profile_birthday: //生日
                    showDateTo();
                    break;

                case R.id.rl_profile_phone: //电话
                    // The phone number is changed on a page shown in an embedded browser, using
                    // either a local path or a URL supplied by TemplatePagesHelper.
                    TemplatePagesHelper templatePagesHelper = new TemplatePagesHelper(this);
                    String changePhoneURL = templatePagesHelper.getLocalpathOrUrl_ChangePhone();
                    ActivityStartHelper.goActivityWhickNestBrowserfragment(this,"修改手机号",changePhoneURL,false,false);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onStop() {
        try {
            // Dismiss is wrapped in try so that any exception it throws is only printed and never
            // stops onStop from running.
            mLoadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Shared by the logout path; like hideLoading it only prints exceptions from the dialog.
     */
    private void showLoading(){
        try{
            mLoadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private  void hideLoading(){
        try{
            mLoadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends page tracking under TAG, matching the onPageStart call in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String nickname;
        String phone;
        int sex;
        // Branches on the result code the child screen finished with, not on the request code;
        // each change case sets `changed` so the next onResume pushes the update.
        switch (resultCode) {
            case RESULT_CHANGE_NICKNAME:
                nickname = data.getStringExtra("nickname");
                bundle.putString("nickname", nickname);
                changed = 1;
                break;
            case RESULT_CHANGE_PASSWORD:
                finish();
                break;
            case RESULT_CHANGE_PHONE:
                phone = data.getStringExtra("phone");
                bundle.putString("phone", phone);
                changed = 1;
                break;
            case RESULT_CHANGE_SEX:
                // If the "gender" extra is missing, the current gender value is kept.
                sex = data.getIntExtra("gender", gender);
                bundle.putInt("gender", sex);
                changed = 1;
                break;
            case MyChangePassword.RESULT_LOGINFINDPAW:
                finish();
                break;

        }

        // Every result, whatever the case above, is also passed to the image helper, which handles
        // its own request codes.
        mImageUploadHelper.dealActivityResult(requestCode,resultCode,data);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        String nickname;
        // Only the first resume with no edits loads the intent extras; after an edit the bundle
        // already holds the new values and the full profile is PUT instead.
        if (changed == 0) {
            if (bundle == null) {
                Intent intent = getIntent();
                bundle = intent.getExtras();
            }
        } else {
            httpChangeIfo();
        }

        try {

            String name = bundle.getString("name");
            nickname = bundle.getString("nickname");
            try {
                // Each "+" is turned into "%20" before decoding, so "a+b" becomes "a b"; a null
                // nickname throws here, the exception is printed, and the value stays null.
                String newNickname = URLDecoder.decode(nickname.replaceAll("\\+", "%20"), "UTF-8");
                nickname = newNickname;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing nickname falls back to the "name" extra.
            if (nickname == null) {
                tv_profile_nickname_data.setText(name);
            } else {
                tv_profile_nickname_data.setText(nickname);
            }


            // getInt returns 0 when "gender" is absent, which shows as not selected; codes other
            // than 0 to 2 leave the text as it was.
            gender = bundle.getInt("gender");
            if (gender == 0) {
                tv_profile_sex_data.setText("未选择");
            } else if (gender == 1) {
                tv_profile_sex_data.setText("男");
            } else if (gender == 2) {
                tv_profile_sex_data.setText("女");
            }


            // The birthday is shown, then read back from the view and parsed into year, month and
            // day, which the date picker uses as its starting date.
            String birthday = bundle.getString("birthday");
            if (birthday == null) {
                year = 1990;
                month = 1;
                day = 1;
                tv_profile_birthday_data.setText("未设置");
            } else {

                tv_profile_birthday_data.setText(birthday);

                // Reading back the trimmed text means a blank or placeholder value also falls back
                // to 1990-1-1.
                String birth = tv_profile_birthday_data.getText().toString().trim();

                if (birth == null || birth.equals("") || birth.equals("未设置")) {
                    year = 1990;
                    month = 1;
                    day = 1;
                    tv_profile_birthday_data.setText("未设置");
                } else {
                    // Example: "1990年5月3日" becomes "1990,5,3," and split drops the trailing empty
                    // piece, giving 1990, 5, 3.
                    if (birth.endsWith("日")) {
                        String[] arr2 = birth.replace("年", ",").replace("月", ",").replace("日", ",").replace(".", ",").split(",");
                        year = Integer.valueOf(arr2[0]);
                        month = Integer.valueOf(arr2[1]);
                        day = Integer.valueOf(arr2[2]);
                    } else {
                        // Example: "1990-05-03" or "1990.05.03" both split into 1990, 5, 3; text
                        // that does not fit throws, and the outer catch skips the phone and avatar
                        // rows.
                        String[] arr2 = birth.replace("-", ",").replace(".", ",").split(",");
                        year = Integer.valueOf(arr2[0]);
                        month = Integer.valueOf(arr2[1]);
                        day = Integer.valueOf(arr2[2]);
                    }
                }
            }

            String phone = bundle.getString("phone");
            L.i("ProfileDetail","phone:"+phone);
            // The phone saved in the login helper's user info wins over the bundle value; with
            // neither, a prompt to bind a phone is shown.
            if (mLoginHelper.getUserInfo() != null && mLoginHelper.getUserInfo().getPhone() != null) {
                L.i("ProfileDetail","phone_sp:"+mLoginHelper.getUserInfo().getPhone());
                tv_profile_phone_data.setText(mLoginHelper.getUserInfo().getPhone());
            } else if(phone != null){
                tv_profile_phone_data.setText(phone);
            }else{
                tv_profile_phone_data.setText("绑定手机号");
            }

            // Drawn last, so any parse failure above also leaves the avatar untouched.
            String touxiang = bundle.getString("touxiang");
            setTouxiang(touxiang);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setTouxiang(String touxiang) {
        try {
            // An empty URL falls back to the bitmap cached by the login helper, then to the
            // default drawable.
            if (touxiang == null || touxiang.equals("")) {
                Bitmap photo = mLoginHelper.getTouxiang();
                if(photo != null) {
                    tv_profile_touxiang_data.setImageBitmap(photo);
                }else{
                    tv_profile_touxiang_data.setImageResource(R.drawable.photo);
                }
            } else {
                // A URL is stored back into the bundle so later resumes keep showing the new
                // avatar.
                bundle.putString("touxiang", touxiang);
                BitmapShowHelper.show(context,tv_profile_touxiang_data,touxiang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void back() {
        finish();
    }

    /**
     * Sends the full profile JSON from getJson as a PUT to the member info endpoint for the
     * current user ID.
     */
    private void httpChangeIfo() {

        HttpUtils http = new HttpUtils();

        String url = "https://m.mall.example/app/api/v1/member/" + mLoginHelper.getUserID() + "/info";
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

        try {

            // The body is built when the request is sent, so it reflects the current bundle and
            // the birthday text shown on screen.
            params.setBodyEntity(new StringEntity(getJson(), "UTF-8"));
            http.send(HttpRequest.HttpMethod.PUT, url, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            error.printStackTrace();
                            // The loading dialog opened in onStart is closed on both failure and
                            // success.
                            mLoadingDialog.cancel();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            mLoadingDialog.show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            mLoadingDialog.cancel();
                            // ErrorCodeHelper decides success from the response body; nothing
                            // further runs on success.
                            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(ProfileDetail.this, responseInfo.result,true);
                            if (isSuccess) {

                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON with nickname, birthday and gender keys; any step that fails is printed and
     * the object built so far is returned.
     */
    public String getJson() {
        JSONObject person = new JSONObject();
        try {
            String nickname = bundle.getString("nickname");
            try {
                // The nickname is decoded and then encoded again, with spaces as "%20": "a+b"
                // decodes to "a b" and is sent as "a%20b".
                String newNickname = URLDecoder.decode(nickname.replaceAll("\\+", "%20"), "UTF-8");
                nickname = newNickname;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String newNickname = URLEncoder.encode(nickname, "UTF-8").replaceAll("\\+", "%20");
                nickname = newNickname;
            } catch (Exception e) {
                e.printStackTrace();
            }

            person.put("nickname", nickname);

            try {
                // The shown text is normalized to dashes: "1990年5月3日" becomes "1990-5-3", and the
                // "未设置" placeholder becomes an empty string.
                String birth = tv_profile_birthday_data.getText().toString().trim()
                        .replaceAll("年", "-")
                        .replaceAll("月", "-")
                        .replace("日", "")
                        .replaceAll("未设置", "");

                if (birth.endsWith("日")) {
                    String[] arr2 = birth.replace("年", ",").replace("月", ",").replace("日", ",").split(",");
                    year = Integer.valueOf(arr2[0]);
                    month = Integer.valueOf(arr2[1]);
                    day = Integer.valueOf(arr2[2]);
                } else {
                    String[] arr2 = birth.split("-");
                    year = Integer.valueOf(arr2[0]);
                    month = Integer.valueOf(arr2[1]);
                    day = Integer.valueOf(arr2[2]);
                }
                // Month and day are padded to two digits, so 1990, 5, 3 gives "1990-05-03"; a year
                // of more than two digits is printed in full.
                DecimalFormat df = new DecimalFormat("00");
                DecimalFormat dfY = new DecimalFormat("00");

                String date = dfY.format(year) + "-" + df.format(month) + "-" + df.format(day);
                person.put("birthday", date);
            }catch (Exception e){
                e.printStackTrace();
                person.put("birthday", "");
            }
            // Gender comes from the bundle, so a gender change reported by a child screen is
            // included.
            person.put("gender", bundle.getInt("gender"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return person.toString();
    }

    @SuppressLint("NewApi")
    private void showDateTo() {
        // The dialog is only built on API 11 or later, the level that added getDatePicker and
        // setMaxDate; on older levels the click does nothing.
        if (11 <= android.os.Build.VERSION.SDK_INT) {
            L.i("showDateTo");
            cal = Calendar.getInstance();
            // Calendar months are zero-based, so a stored month of 5 (May) is set as 4.
            cal.set(year, month - 1, day);

            DatePickerDialog dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int aYear, int monthOfYear, int dayOfMonth) {
                            cal.set(Calendar.YEAR, aYear);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The label is written in the 年/月/日 form that onResume and getJson can
                            // both parse; for example 2000, 0, 15 shows as "2000年1月15日".
                            tv_profile_birthday_data.setText(aYear + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                            if (bundle != null) {
                                bundle.putString("birthday", tv_profile_birthday_data.getText().toString());
                            }

                            year = aYear;
                            month = monthOfYear + 1;
                            day = dayOfMonth;

                            // Unlike the child-screen edits, a birthday change is sent at once and
                            // does not set `changed`.
                            httpChangeIfo();
                        }
                    },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));

            DatePicker datePicker = dialog.getDatePicker();
            // Dates after the current time cannot be picked.
            datePicker.setMaxDate(System.currentTimeMillis());
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // back() finishes the screen, and the event is still passed to the superclass.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            back();
        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * The item index chooses the source: 0 opens the gallery, 1 opens the camera.
     */
    private void showPhotoDialog() {

        new AlertDialogWrapper.Builder(context)
                .setItems(R.array.image_option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case 0:
                                getImageFromSD();
                                break;
                            case 1:
                                getImageFromCamera();
                                break;
                        }
                    }
                })
                .show();
    }
    /**
     * 从SD卡获取图片
     */
    private void getImageFromSD(){
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity)context).startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
    }

    /**
     * 从相机获取图片
     */
    private void getImageFromCamera(){
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard()) {
            // With mounted external storage, the camera is asked to write faceImage.jpg under
            // DCIM/Camera; otherwise no output file is set.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera/", IMAGE_FILE_NAME)));
        }
        ((Activity)context).startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE );
    }

    /**
     * 检查是否存在SDCard
     * @return
     */
    public boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts as available; read-only and absent storage both
        // return false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {

        try{
            // Asks a crop activity for a square 320x320 image returned inline as the "data" extra,
            // with result code RESULT_REQUEST_CODE.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪切的图片的宽高
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("return-data", true);
            ((Activity)context).startActivityForResult(intent, RESULT_REQUEST_CODE);
        }catch (Exception e){
            // If the crop activity cannot be started, the full image is loaded from the URI and
            // saved and uploaded uncropped.
            e.printStackTrace();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                saveBitmap(bitmap);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 提取保存裁剪之后的图片数据
     */
    private void getImageToView(Intent data) {

        // Reads the bitmap that the crop activity returned inline; with no extras nothing is
        // saved.
        Bundle extras = data.getExtras();
        if (extras != null) {

            Bitmap photo = extras.getParcelable("data");
            saveBitmap(photo);
        }
    }

    /**
     * The image is saved locally first, then uploaded.
     */
    private void saveBitmap(Bitmap photo){
        // 保存到本地并上传到服务器
        saveToSD(photo);
        uploadToServer(photo);
    }

    private void saveToSD(Bitmap photo){

        FileUtil fileUtil = new FileUtil();
        // The file name is the MD5 of the bitmap's toString() text plus ".jpg"; uploadToServer
        // builds the same name from the same bitmap.
        String fileName = MD5.getMD5(photo.toString()) + ".jpg";
        fileUtil.saveBmpToSd(ConfigCommon.SDCARD_PATH, photo, fileName);

        // Records the file name so setTouxiang can load the cached avatar when no URL is known.
        mLoginHelper.saveTouxiang(fileName);
    }


    /**
     * Byte count of the last JPEG that bitmapToBase64 produced; uploadToServer reads it for the
     * "size" field right after encoding.
     */
    private int imageSize = 0;
    public String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the largest JPEG setting; a null bitmap returns null and leaves
                // imageSize unchanged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                imageSize = bitmapBytes.length;
                // Base64.DEFAULT breaks lines in the output; the size sent is the raw JPEG byte
                // count, not the Base64 length.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed again in finally so a failure before the first close still
            // releases it.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    private void uploadToServer(final Bitmap bitmap){

        // Must run before the JSON is built, because it sets imageSize for the "size" property.
        String base64Image = bitmapToBase64(bitmap);

        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("type", "img");
        paramObject.addProperty("fileName", MD5.getMD5(bitmap.toString()) + ".jpg");
        paramObject.addProperty("savePath", "headImg");
        paramObject.addProperty("size", imageSize);
        paramObject.addProperty("data", base64Image);

        String postData = paramObject.toString();
        HttpUtils http = new HttpUtils();
        String url = "https://m.mall.example/app/api/v1/app/upload";
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");

        try {

            params.setBodyEntity(new StringEntity(postData, "UTF-8"));
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(ProfileDetail.this, responseInfo.result,true);
                    if (isSuccess) {
                        String mHost = null;
                        String mContextPath = null;
                        String mSchema = null;

                        UploadReturn ur;
                        APIResultInfo<UploadReturn> apiInfo = new APIResultInfo<>();
                        try{
                            Gson gson = new Gson();
                            // The response is parsed into the item plus the schema, host and
                            // context path used to build the full URL.
                            apiInfo = gson.fromJson(responseInfo.result,new TypeToken<APIResultInfo<UploadReturn>>(){}.getType());
                            ur = apiInfo.getItem();
                            mHost = apiInfo.getHost();
                            mContextPath = apiInfo.getContextPath();
                            mSchema = apiInfo.getSchema();
                        }catch (Exception e){
                            // A parse failure falls back to an empty UploadReturn, so the icon
                            // update still runs with whatever URL formatURL builds from empty
                            // parts.
                            ur = new UploadReturn();
                        }

                        if(ur != null) {
                            // The relative file URL is combined with the schema, host and context
                            // path returned by the server before it is saved as the avatar.
                            String fileURL = JSONTools.formatURL(ur.getFileUrl(),mSchema,mHost,mContextPath,180);
                            updateUserIconInfo(fileURL);
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void updateUserIconInfo(final String iconURL){

        try {
            JsonObject paramObject = new JsonObject();
            // Only the headImg field is sent, so this PUT touches just the avatar.
            paramObject.addProperty("headImg", iconURL);

            String postData = paramObject.toString();

            HttpUtils http = new HttpUtils();
            String url = "https://m.mall.example/app/api/v1/member/" + mLoginHelper.getUserID() +"/info";
            RequestParams params = new RequestParams();
            params.setHeader("Content-Type", "application/json;charset=UTF-8");

            try {

                params.setBodyEntity(new StringEntity(postData, "UTF-8"));
                http.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        L.i("ProfileDetail", "" + responseInfo.statusCode);
                        L.i("ProfileDetail", responseInfo.result);
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(ProfileDetail.this, responseInfo.result, true);
                        if(isSuccess){
                            // Once the server confirms, the new avatar is shown and stored in the
                            // bundle, and the member_refresh broadcast tells listening screens to
                            // reload member data.
                            setTouxiang(iconURL);
                            Intent refreshIntent = new Intent("member_refresh");
                            sendBroadcast(refreshIntent);
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
