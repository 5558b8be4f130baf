package com.bradetec.kingmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;

/**
 * 以铺满屏幕的对话框形式嵌套Fragment的Activity
 */
public class FragmentNestDialogFullActivity extends FragmentActivity {
    private FragmentNestParamterInfo mFragmentNestParamterInfo;//接受从Fragment启动Activity传过来的数据
    private Fragment fragment;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_nest_dialog);
        getParamters();
        showFragment();
        setDialog();
    }

    /**
     * 配置dialog
     */
    private void setDialog() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//铺满
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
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
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
