/*
 * Lets the user pick a gender with two radio buttons and hands the choice back to the calling
 * screen. `onCreate` keeps the launching intent's extras in `bundle`. `init` preselects a button
 * from its `"gender"` code (1 male, 2 female) and registers a listener. On the first change, the
 * listener writes the new code into that same bundle, sets it as the result for `ProfileDetail`
 * with `RESULT_CHANGE_SEX`, and posts to `handler`, which finishes the activity. The back key and
 * `back()` record an analytics kill event and then finish.
 */
package com.bradetec.kingmo.activity.old;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.umeng.analytics.MobclickAgent;

@Title(leftButtonClicked = "back", leftButtonBackgroundType = 2, middleText = "修改性别")
@Bottom(show = false)
public class Sex extends BaseActivity {
    private RadioGroup rg_profile_sex;
    public RadioButton rb_profile_sex_male;
    public RadioButton rb_profile_sex_female;
    /**
     * Extras of the launching intent; `init` reads the starting gender from it and later changes
     * and returns the same object, so the launching intent must carry extras.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_change_sex);
        ActivityTitleManager.getInstance().init(this);
        ActivityTitleManager.getInstance().setTitle("修改性别");
        Intent startIntent = getIntent();
        this.bundle = startIntent.getExtras();
        init();
    }

    @Override
    protected void onResume() {
    	super.onResume();
		MobclickAgent.onPageStart("Sex");
	    MobclickAgent.onResume(this);
	}

	@Override
    public void onPause() {
        super.onPause();
	    MobclickAgent.onPageEnd("Sex");
	    MobclickAgent.onPause(this);
    }

    protected void init() {
        rb_profile_sex_male = (RadioButton) findViewById(R.id.rb_profile_sex_male);
        rb_profile_sex_female = (RadioButton) findViewById(R.id.rb_profile_sex_female);
        rg_profile_sex = (RadioGroup) findViewById(R.id.rg_profile_sex);

        // `Bundle.getInt` returns 0 for a missing key, so an absent gender falls into the first
        // branch and leaves both buttons unchecked.
        int gender = bundle.getInt("gender");
        if (gender == 0) {

        } else if (gender == 1) {
            rb_profile_sex_male.setChecked(true);
        } else if (gender == 2) {
            rb_profile_sex_female.setChecked(true);
        }
        // Created once and captured by the listener, so each change reuses the same intent
        // addressed to `ProfileDetail`.
        final Intent resultIntent = new Intent();
        resultIntent.setClass(getApplicationContext(), ProfileDetail.class);
        rg_profile_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // `arg1` is the id of the newly checked button; choosing female stores 2 under
                // `"gender"`.
                if (rb_profile_sex_male.getId() == arg1) {
                    bundle.putInt("gender", 1);
                } else if (rb_profile_sex_female.getId() == arg1) {
                    bundle.putInt("gender", 2);
                }
                resultIntent.putExtras(bundle);
                setResult(ProfileDetail.RESULT_CHANGE_SEX, resultIntent);
                // `finish()` is posted through the handler instead of being called here, so it
                // runs on a later pass of the main looper, after this callback returns.
                handler.sendEmptyMessage(0);
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            finish();
        };
    };

    public void back() {
        MobclickAgent.onKillProcess(this);
        this.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key still falls through to the default handling after `back()`.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            this.back();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
