package com.bradetec.kingmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;

/**
 * 全屏嵌套Fragment的Activity
 */
public class FragmentNestActivity extends BaseActivity {
    private FragmentNestParamterInfo mFragmentNestParamterInfo;//接受从Fragment启动Activity传过来的数据
    private Fragment fragment;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);
        setContentView(content);
        getParamters();
        if (savedInstanceState == null) {
            showFragment();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    /**
     * 获取传递进来的参数
     */
    private void getParamters() {
        Intent intent = getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {
            mFragmentNestParamterInfo = (FragmentNestParamterInfo) bundle.getSerializable("info");
        }
    }

    /**
     * 根据条件启动相应的Fragment
     */
    private void showFragment() {
        if (mFragmentNestParamterInfo != null) {
            String fragmentName = mFragmentNestParamterInfo.getFragmentName();
            try {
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
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
