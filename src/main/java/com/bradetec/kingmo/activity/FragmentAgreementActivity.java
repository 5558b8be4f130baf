/*
 * Hosts a fragment chosen by class name under an agreement screen that has agree and disagree
 * buttons. onCreate reads the FragmentNestParamterInfo stored under "info" in the intent extras.
 * showFragment then creates that fragment reflectively in R.id.content and passes the whole extras
 * bundle as its arguments, so getParamters has to run first. Disagree only finishes; agree calls
 * LoginHelper.setFirstWeibo, opens Shouye and finishes.
 */
package com.bradetec.kingmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.activity.Shouye;

/**
 * 嵌套Fragment的协议页面，同意后进入微博首页
 */
public class FragmentAgreementActivity extends BaseActivity implements View.OnClickListener {
    private FragmentNestParamterInfo mFragmentNestParamterInfo;//接受从Fragment启动Activity传过来的数据
    private Fragment fragment;
    /**
     * Holds all intent extras, reused unchanged as the fragment's arguments, so the fragment can
     * read "info" and any other extra itself.
     */
    private Bundle bundle;
    private LoginHelper mLoginHepler;
    private RelativeLayout agree_rel;
    private RelativeLayout no_agree_rel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_fragmentnest);
        getParamters();
        showFragment();
        agree_rel= (RelativeLayout) findViewById(R.id.agree_rel);
        no_agree_rel= (RelativeLayout) findViewById(R.id.no_agree_rel);
        agree_rel.setOnClickListener(this);
        no_agree_rel.setOnClickListener(this);
        mLoginHepler=new LoginHelper(this);
    }

    /**
     * 获取传递进来的参数
     */
    private void getParamters() {
        Intent intent = getIntent();
         bundle = intent.getExtras();
        mFragmentNestParamterInfo = (FragmentNestParamterInfo) bundle.getSerializable("info");
    }

    /**
     * 根据条件启动相应的Fragment
     */
    private void showFragment() {
        if (mFragmentNestParamterInfo != null) {
            // After a configuration change the fragment manager has already restored the fragment
            // into R.id.content, so adding another would stack a second copy.
            fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                return;
            }
            String fragmentName = mFragmentNestParamterInfo.getFragmentName();
            try {
                // Needs the fully qualified class name and a public no-argument constructor; each
                // of the three caught exceptions leaves the content area empty while the buttons
                // still work.
                fragment = (Fragment) Class.forName(fragmentName).newInstance();//根据类名实例化Fragment,类名由发出方传递
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    //将结果转发给嵌套的Fragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity tags requests started from a fragment with the fragment
        // index in the upper 16 bits and routes them itself. A code such as 5 shifts to 0 and is
        // forwarded here, while 65541 shifts to 1 and is left to super.
        if ((requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.no_agree_rel:
               finish();
                break;
                case R.id.agree_rel:
                    mLoginHepler.setFirstWeibo();
                    ActivityStartHelper.startActivity(
                            FragmentAgreementActivity.this, Shouye.class);
                    finish();
                    break;
                }
            }
}
