/*
 * Shows the result of the most recent sign-in inside a FragmentNestDialogFullActivity: the changed
 * value and the ongoing day count. onCreateView inflates the layout, and initView binds the views,
 * wires the two buttons and then calls fillData. fillData reads the last sign-in record through
 * SignInHelper and writes it into two text views. One button closes the host activity; the other
 * opens a rule page in a browser-hosting activity.
 */
package com.bradetec.kingmo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.FragmentNestDialogFullActivity;
import com.bradetec.kingmo.bean.Signin;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.SignInHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;

public class TabMineSigninFragment extends Fragment implements View.OnClickListener {
	
	private View mView;
	private FragmentNestDialogFullActivity mActivity;
	private LinearLayout btn_learnt;
	private TextView tv_known;
	private LinearLayout btn_rule;
	private TextView tv_jifen_plus;
	private TextView tv_ongoday;
	
	private SignInHelper signInHelper;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a FragmentNestDialogFullActivity, the cast throws and the
			// exception is only printed, so mActivity stays null for every later use.
			mActivity = (FragmentNestDialogFullActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_signin, container, false);
		initView();
		
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void initView() {
		btn_learnt = (LinearLayout) mView.findViewById(R.id.btn_signin_learnt);
		btn_learnt.setOnClickListener(this);
		
		tv_known = (TextView) mView.findViewById(R.id.tv_signin_known);
		btn_rule = (LinearLayout) mView.findViewById(R.id.btn_signin_rule);
		btn_rule.setOnClickListener(this);
		tv_jifen_plus = (TextView) mView.findViewById(R.id.tv_signin_jifen_plus);
		tv_ongoday = (TextView) mView.findViewById(R.id.tv_signin_ongoday);
		
		fillData();
	}
	
	/**
	 * When there is no sign-in record, both text views keep their layout text. Each field is set
	 * in its own try, so a failure on one falls back to "0" without affecting the other.
	 */
	public void fillData(){
		signInHelper = new SignInHelper(mActivity);
		Signin signin = null;
		try {
			signin = signInHelper.getLastSignInfo();
			
			if(signin != null){
				try {
					tv_jifen_plus.setText(signin.getChangedValue()+"");
				} catch (Exception e) {
					e.printStackTrace();
					tv_jifen_plus.setText("0");
				}
				
				try {
					tv_ongoday.setText(signin.getOngoingDayCount()+"");
				} catch (Exception e) {
					e.printStackTrace();
					tv_ongoday.setText("0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signin_learnt:
			mActivity.finish();
			break;
		case R.id.btn_signin_rule:
			TemplatePagesHelper tph = new TemplatePagesHelper(mActivity);
			String urlInfo = tph.getLocalpathOrUrl_Static();
			BrowserJSHelper bjsh = new BrowserJSHelper(mActivity);
			// The page parameters ("jsParams", "Sign/rule", 5) are stored through BrowserJSHelper
			// before the browser activity is started with the static template URL.
			bjsh.setNormalPageParamter("jsParams", "Sign/rule", 5);
			ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity,null, urlInfo, true, false);
			break;
		}
		
	}
	
	
}
