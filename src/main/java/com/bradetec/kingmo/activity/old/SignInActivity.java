/*
 * Shows a daily check-in window, sized to 90% of the screen width, with a paged calendar of
 * months. Calendar views report month changes through `changeDate`, which updates the month
 * header. The title buttons page the calendar, close the window or open the rules page.
 * `SignInCallback` consumes raw JSON. A successful check-in shows a scaled-in reward panel that a
 * background thread hides after a delay, and the record is saved through `SignInHelper`. An
 * already-signed case asks the helper for the last record. A history response fills the streak and
 * next-reward tips and marks the signed days on the calendar. All of these steps share the view
 * fields and `signHelper` set up in `onCreate`.
 */
package com.bradetec.kingmo.activity.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Signin;
import com.bradetec.kingmo.bean.SigninHistoryList;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.SignInHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.view.calendar.CalendarView;
import com.bradetec.kingmo.view.calendar.CalendarViewBuilder;
import com.bradetec.kingmo.view.calendar.CalendarViewPagerLisenter;
import com.bradetec.kingmo.view.calendar.CustomDate;
import com.bradetec.kingmo.view.calendar.CustomViewPagerAdapter;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 签到页面
 * 
 * @ClassName SignInActivity
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, CalendarView.CallBack {

    /**
     * Creates the calendar views and later handles paging and signed-day marking, always keyed by
     * the pager's current position.
     */
    private CalendarViewBuilder builder = new CalendarViewBuilder();

    private TextView showMonthView;
    
    private ViewPager viewPager;
    private CalendarView[] views;
    private CustomDate mClickDate;
    public static final String MAIN_ACTIVITY_CLICK_DATE = "main_click_date";
    /**
     * Month last shown in the header; both start at 0, so the first `changeDate` call with a real
     * month always updates the header.
     */
    int year;
    int month;
    private ImageButton title_bar_left_btn;
    private ImageButton title_bar_right_btn;
    private ImageButton title_bar_close_btn;
    private View jiangliTip;
    private View normalTip;
    private View btn_detail_rule;
    private TextView tv_tip_lianxu_day;
    private TextView tv_tip_needDayCount;
    private TextView tv_tip_nextRewards;
    private TextView tv_tip_bottom_maxday;
    private TextView dialog_msg_lianxu_jifen;
    private TextView dialog_msg_today_jifen;
    private View rl_today;
    private View rl_tip_top;
    private View rl_tip_maxday;
    private View rl_tip_bottom;
    private View mContentPager;
    /**
     * Both values are in milliseconds. The panel hides 3500 ms after the timer thread starts, so
     * it stays fully grown for about 2900 ms after the 600 ms scale animation.
     */
    private final int CLOSE_DIALOG_TIME = 3500;
    private final int DIALOG_DURATION=600;
    private View dialog;

    SignInHelper  signHelper; 
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supported only from API 11, the Honeycomb release; from then on, touches outside the
        // window no longer close it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);
        }
        Window w = this.getWindow();  
     // 设置窗口样式
        setContentView(R.layout.activity_signin);
        
        WindowManager.LayoutParams params = w.getAttributes();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); 
        // Window width is 90% of the display width, for example 1080 px gives 972; height wraps
        // the content.
        int width = wm.getDefaultDisplay().getWidth(); 
        int height = wm.getDefaultDisplay().getHeight(); 
        params.width=(int) (width*0.9);
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        
        w.setAttributes(params); 
        findViewbyId();
        // `signHelper` is set here; `changeDate` creates one only if it is still null.
        signIn();
        
        MobclickAgent.onEvent(this, "android_checkin");
    }

    private void findViewbyId() {
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        showMonthView = (TextView) this.findViewById(R.id.show_month_view);
        // Five calendar views are built with this activity as their `CallBack`, so `clickDate`,
        // `changeDate` and `onMesureCellHeight` arrive here.
        views = builder.createMassCalendarViews(SignInActivity.this, 5, this);
        mContentPager = this.findViewById(R.id.contentPager);
        title_bar_left_btn = (ImageButton) this.findViewById(R.id.title_bar_left_btn);
        title_bar_right_btn = (ImageButton) this.findViewById(R.id.title_bar_right_btn);
        title_bar_close_btn = (ImageButton) this.findViewById(R.id.title_bar_close_btn);
        title_bar_left_btn.setOnClickListener(this);
        title_bar_right_btn.setOnClickListener(this);
        title_bar_close_btn.setOnClickListener(this);
        btn_detail_rule = this.findViewById(R.id.btn_detail_rule);
        btn_detail_rule.setOnClickListener(this);
        jiangliTip=this.findViewById(R.id.jiangliTip);
        normalTip=this.findViewById(R.id.normalTip);

        setViewPager();
    }

    

    private void setViewPager(){
        CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(views);
        viewPager.setAdapter(viewPagerAdapter);
        // The pager opens at position 498; `clickPre`, `clickNext` and `setSignedState` all take
        // the current position as their reference.
        viewPager.setCurrentItem(498);
        viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(viewPagerAdapter));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setShowDateViewText(int year, int month) {
        // For example, year `y` and month 12 give `y` followed by "年12月".
        showMonthView.setText(year + "年" + month + "月");
    }

   

    @Override
    public void onClick(View v) {
    	super.onClick(v);
        // Any tap that `FastClickUtil` reports as too quick after the last one is ignored for
        // every button.
        if(!FastClickUtil.isFastClick()){
            switch (v.getId()) {
            case R.id.title_bar_left_btn:
                builder.clickPre(viewPager.getCurrentItem());
                break;
            case R.id.title_bar_right_btn:
                builder.clickNext(viewPager.getCurrentItem());
                break;
            case R.id.title_bar_close_btn:
                this.finish();
                break;
            case R.id.btn_detail_rule:
                TemplatePagesHelper templatePagesHelper = new TemplatePagesHelper(this);
                // The rule page's location comes from `TemplatePagesHelper` and opens in the
                // nested-browser screen under the rules title string.
                String url = templatePagesHelper.getLocalpathOrUrl_SignIn_Rule();
                ActivityStartHelper.goActivityWhickNestBrowserfragment(SignInActivity.this, this.getString(R.string.fragment_title_qiandaoguize), url, false, true, v);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onMesureCellHeight(int cellSpace) {
        
    }

    @Override
    public void clickDate(CustomDate date) {//回调点击时间
        mClickDate = date;
    }

    @Override
    public void changeDate(CustomDate date) {
        // Acts only when the year or month differs from the one shown, so swiping within a month
        // does not rewrite the header.
        if(year!=date.year || month!=date.month)
        {
            year=date.year;
            month=date.month;
            setShowDateViewText(date.year, date.month);
            if(signHelper==null)
            {
                signHelper=new SignInHelper(this);
            }
        }
    }

    /**
     * Fills and shows the reward panel. Today's points are always shown. A non-null extra reward
     * shows the bonus line; otherwise the bonus area is hidden and `normalTip` gets a 14 dp top
     * padding converted to pixels. Any exception is printed, and the panel may stay hidden.
     */
    private void setSignDialog(Signin model){
        try{
            dialog_msg_today_jifen = (TextView) this.findViewById(R.id.dialog_msg_today_jifen);
            dialog_msg_lianxu_jifen = (TextView) this.findViewById(R.id.dialog_msg_lianxu_jifen);
            dialog_msg_today_jifen.setText("+"+model.getChangedValue()+"积分");
            if(model.getExtraRewards()!=null)
            {
                dialog_msg_lianxu_jifen.setText("+"+model.getExtraRewards()+"积分");
                jiangliTip.setVisibility(View.VISIBLE);
            }else{
                jiangliTip.setVisibility(View.GONE);
                normalTip.setPadding(0, UnitUtil.dip2px(this, 14), 0, 0);
            }
               dialog=this.findViewById(R.id.dialog);
               dialog.setVisibility(View.VISIBLE);
               // Grows the panel from zero to full size around its own centre.
               ScaleAnimation scale = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,  
                       Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  
                       0.5f);  
               scale.setDuration(DIALOG_DURATION);  
               dialog.startAnimation(scale);
               // `Handler()` binds to the calling thread's looper, so this method must run on a
               // thread with a looper, the main thread for these view changes. Overriding
               // `dispatchMessage` makes any message hide the panel.
               final  Handler handler = new Handler() {    
                    @Override  
                    public void dispatchMessage(Message msg) {    
                        super.dispatchMessage(msg);  
                        dialog.clearAnimation();
                        dialog.setVisibility(View.GONE);
                    }  
                }; 
               // The worker thread only sleeps and posts the message; the views are touched solely
               // on the handler's thread.
               new Thread(new Runnable(){   
                    @Override  
                    public void run()  
                    {  
                        try{  
                            Thread.sleep(CLOSE_DIALOG_TIME);  
                            handler.sendEmptyMessage(0);  
                        }catch (InterruptedException e){  
                            e.printStackTrace();  
                        }  
                    }  
                }).start();  
             
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the tip area from a history response. With a summary record, the "today" row is
     * hidden. A positive ongoing count shows the streak. A positive needed-day count with a
     * non-null next reward shows "needed days" and reward; for example, 2 and 10 fill those two
     * fields. If that pair is not available, a non-empty extra source text shows the max-day row
     * instead. Without a summary record, `getTotalItem()` is shown as the streak when positive.
     */
    private void setTip(SigninHistoryList shl){
        try{
            Signin model=shl.getTotalData();
            int lianxuDay=shl.getTotalItem();
            if(model!=null)
            {
                rl_today=this.findViewById(R.id.rl_today);
                rl_today.setVisibility(View.GONE);
                if(model.getOngoingDayCount()>0)
                {
                    rl_tip_top=this.findViewById(R.id.rl_tip_top);
                    rl_tip_top.setVisibility(View.VISIBLE);
                    tv_tip_lianxu_day=(TextView) this.findViewById(R.id.tv_tip_lianxu_day);
                    tv_tip_lianxu_day.setText(model.getOngoingDayCount()+"");
                    
                }
                if(model.getNeedDayCount()>0 && model.getNextRewards()!=null)
                {
                    rl_tip_bottom=this.findViewById(R.id.rl_tip_bottom);
                    rl_tip_bottom.setVisibility(View.VISIBLE);
                    tv_tip_needDayCount=(TextView) this.findViewById(R.id.tv_tip_needDayCount);
                    tv_tip_needDayCount.setText(model.getNeedDayCount()+"");
                    tv_tip_nextRewards=(TextView) this.findViewById(R.id.tv_tip_nextRewards);
                    tv_tip_nextRewards.setText(model.getNextRewards()+"");
                }else if(model.getExtraSource() !=null&&!model.getExtraSource().equals(""))
                {
                    rl_tip_maxday=this.findViewById(R.id.rl_tip_bottom_maxday);
                    rl_tip_maxday.setVisibility(View.VISIBLE);
                    tv_tip_bottom_maxday=(TextView) this.findViewById(R.id.tv_tip_bottom_maxday);
                    tv_tip_bottom_maxday.setText(model.getExtraSource());
                }
            } else {
                if(lianxuDay>0){
                    rl_tip_top=this.findViewById(R.id.rl_tip_top);
                    rl_tip_top.setVisibility(View.VISIBLE);
                    tv_tip_lianxu_day=(TextView) this.findViewById(R.id.tv_tip_lianxu_day);
                    tv_tip_lianxu_day.setText(lianxuDay+"");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only creates the helper; it makes no network or UI call in this method.
     */
    private void signIn() {
        signHelper=new SignInHelper(this);
    }
    @Override  
    public void onResume() {  
      super.onResume();  
      MobclickAgent.onPageStart("SignInActivity");
      MobclickAgent.onResume(this);
    }  
    
    @Override  
    public void onPause() {  
      super.onPause();  
      MobclickAgent.onPageEnd("SignInActivity");
      MobclickAgent.onPause(this);
    }
    /**
     * Non-static, so each instance uses this activity's views and `signHelper`; its methods touch
     * views and must run on the main thread after `onCreate`.
     */
    public class SignInCallback{
        
        public void signSuccess(String ret)
        {
            Signin model=new Signin();
            Gson gson=new Gson();
            // The `Signin` created just above is replaced; Gson returns null for null or empty
            // input, which skips both the panel and the save.
            model=gson.fromJson(ret, Signin.class);
            if (model!=null) {
                setSignDialog(model);
                signHelper.saveLastSignInfo(model);
            }
        }
        
        public void signFailTodaySigned(){
            signHelper.getLastSignInfo();
        }
        public void getSigninListSuccess(String ret)
        {
            try{
                APIResultInfo<SigninHistoryList> mAPIResultInfo=new APIResultInfo<SigninHistoryList>();
                SigninHistoryList  shl;
                try{
                    Gson gson=new Gson();
                    // A `TypeToken` keeps the generic argument, so Gson builds a
                    // `SigninHistoryList` for the item instead of a map.
                    java.lang.reflect.Type type = new TypeToken<APIResultInfo<SigninHistoryList>>(){}.getType();
                    mAPIResultInfo = gson.fromJson(ret, type);
                    shl=mAPIResultInfo.getItem();
                }catch(Exception e)
                {
                    // On a parse failure, a default-constructed list object is used, so the tip
                    // handling below still runs.
                    shl=new SigninHistoryList();
                }
                // `shl` is null when the JSON parsed but carried no item, and then nothing is
                // updated.
                if (shl!=null) {
                    List<SigninHistoryList.SigninHistory>  list=shl.getListData();
                    setTip(shl);
           
                    if(list!=null&&list.size()>0)
                    {
                        int[] years=new int [list.size()];
                        int[] months=new int [list.size()];
                        int[]  days=new int [list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            SigninHistoryList.SigninHistory h=list.get(i);
                            long longtime=h.getSignTime();
                            // `signTime` is in seconds, so it is scaled by `1000L` to
                            // milliseconds; reading it in GMT+8 makes the day boundaries follow
                            // that zone, so a time at 20:00 UTC counts as the next day.
                            Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                            cal.setTimeInMillis(1000L*longtime);
                            int
                            year = cal.get(Calendar.YEAR);
                            // `Calendar.MONTH` is zero-based; adding 1 gives 1–12.
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            years[i]=year;
                            months[i]=month;
                            days[i]=day;
                        }
                        // The three arrays are parallel: index `i` in each holds one signed day,
                        // passed with the current pager position as the reference.
                        builder.setSignedState(viewPager.getCurrentItem(), years, months, days);
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
