/*
 * Shows a fragment named by the caller inside a window sized like a dialog. onCreate sets the
 * layout, reads FragmentNestParamterInfo from the "info" extra and instantiates the named fragment
 * into R.id.content with all extras as its arguments. It then resizes the window to three quarters
 * of the screen width and half its height. Results from activities started directly by this
 * activity are forwarded to that fragment.
 */
package com.bradetec.kingmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;
import com.bradetec.library.utils.ScreenUtils;

/**
 * 以对话框形式嵌套Fragment的Activity
 */
public class FragmentNestDialogActivity extends FragmentActivity {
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
        ScreenUtils mScreenUtils = new ScreenUtils(this);
        // The cast binds before the multiply, so the math is integer: a 1080 by 1920 screen gives
        // 810 by 960, and a width of 1081 still gives 810 since 3243/4 truncates.
        int width = (int) mScreenUtils.getScreenWidth() * 3 / 4;
        int height = (int) mScreenUtils.getScreenHeight() * 1 / 2;
        lp.width = width;
        lp.height = height;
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
            // If a fragment is already in R.id.content, as after recreation, it is kept and stored
            // in the field so onActivityResult can reach it.
            fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                return;
            }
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
        // Only codes with zero in the upper 16 bits are forwarded; codes the support library tags
        // for fragment requests are already dispatched by super.
        if ((requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
