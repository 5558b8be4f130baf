/*
 * Lets the user edit a nickname passed in through the launching Intent and hands the checked value
 * back to the caller as an activity result. onCreate fills the text field from the "nickname"
 * extra, or from "name" when "nickname" is absent. The clear icon empties the field, and the next
 * button runs submit, which requires 2 to 20 characters after trimming before it calls setResult
 * with ProfileDetail.RESULT_CHANGE_NICKNAME and finishes. Back, from the title's left button or
 * the hardware key, empties the field and finishes without setting a result.
 */
package com.bradetec.kingmo.activity.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 *@模块功能：修改昵称
 */
@Title(leftButtonClicked = "back", leftButtonBackgroundType = 2, middleText = "修改昵称")
@Bottom(show = false)
public class MyChangeNickName extends BaseActivity {
	
	private TextView et_profile_nick;
	private ImageView iv_profile_clear;
    private Bundle bundle;
    View btn_next;
    private String nickname;
    /**
     * Time in milliseconds of the last accepted submit; it starts at 0, so the first submit always
     * passes the two-second gate.
     */
    private long mPreSumitClickTime=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_change_nick);
		
		ActivityTitleManager.getInstance().init(this);
        ActivityTitleManager.getInstance().setTitle("修改昵称");
		et_profile_nick = (TextView)findViewById(R.id.et_profile_nick);
		iv_profile_clear = (ImageView)findViewById(R.id.iv_profile_clear);
		
		setListener();
		
		 Intent intent = getIntent();
	     bundle = intent.getExtras();
	     // The launching Intent must carry extras, because getString is called on the returned
	     // bundle directly.
	     nickname = bundle.getString("nickname");
	     String name = bundle.getString("name");
	     if (nickname == null)
		    et_profile_nick.setText(name);
	     else
	    	et_profile_nick.setText(nickname);
	     btn_next=this.findViewById(R.id.btn_next);
	     btn_next.setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NickName");
        MobclickAgent.onResume(this);
        
    }
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NickName");
		MobclickAgent.onPause(this);
	}
	
	protected void setListener()
	{
		 // Clicks on the text field reach onClick but match no case there, so only the clear icon
		 // and next button act.
		 et_profile_nick.setOnClickListener(this);
		 iv_profile_clear.setOnClickListener(this);
	}
	 @Override
	 public void onClick(View view)
	 {
		 // The next button is throttled twice: here by FastClickUtil and again by submit's own
		 // two-second timer.
		 if (!FastClickUtil.isFastClick()) {
			 switch (view.getId()) {
		     case R.id.btn_next:
		    	 submit();
		    	 break;
		     case R.id.iv_profile_clear:
		    	 et_profile_nick.setText("");
		    	 break;
			}
		}
		
     }
	
	public void back() {
		et_profile_nick.setText("");
		finish();
	}
	public void submit() {
		//防止快速点击
		Date date  = new Date();
        long nowtime = date.getTime();
        // Example: last accepted at 10000 and now 11500 gives 1500, which is under 2000, so it
        // returns early and keeps the old timestamp.
        if (nowtime-mPreSumitClickTime<2000) {
        	return;
        }else {
		    mPreSumitClickTime = nowtime;
		}
		Intent it = new Intent();
		it.setClass(getApplicationContext(), ProfileDetail.class);
		nickname = et_profile_nick.getText().toString().trim();
		// Length is counted in Java chars after trim, so "ab" passes with 2 and " a " fails as "a"
		// with 1.
		if (nickname.length()<=20) {
			if (nickname.length()>1) {
				bundle.putString("nickname", nickname);
				et_profile_nick.setText("");
				// The result Intent carries the new value back under the "nickname" extra.
				it.putExtra("nickname",nickname);
				setResult(ProfileDetail.RESULT_CHANGE_NICKNAME, it);
				finish();
			}else {
				ToastHelper.showToastShort(getApplicationContext(), "用户名最短2个字符！");
			}
		}else {
			ToastHelper.showToastShort(getApplicationContext(), "用户名最长20个字符！");
		}
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears and finishes, then the event is still passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}


}
