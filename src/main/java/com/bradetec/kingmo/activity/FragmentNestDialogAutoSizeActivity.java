/*
 * Shows a caller-named fragment in a window three quarters of the screen wide, with a height that
 * wraps the content. The fragment class comes from FragmentNestParamterInfo in the "info" extra;
 * the fragment gets all extras as its arguments and is added to R.id.content. setDialog runs after
 * the content view is set.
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
 * 以高度自适应的对话框形式嵌套Fragment的Activity
 */
public class FragmentNestDialogAutoSizeActivity extends FragmentActivity {
    private FragmentNestParamterInfo mFragmentNestParamterInfo;//接受从Fragment启动Activity传过来的数据
    private Fragment fragment;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_nest_dialog_auto_size);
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
        // The math is integer after the cast: a 720-pixel-wide screen yields 540.
        int width = (int) mScreenUtils.getScreenWidth() * 3 / 4;
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//自动铺开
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
        fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // Checked before the info, so a restored fragment is reused even when the extras carry no
        // "info".
        if (fragment != null) return;
        if (mFragmentNestParamterInfo != null) {
            String fragmentName = mFragmentNestParamterInfo.getFragmentName();
            try {
                fragment = (Fragment) Class.forName(fragmentName).newInstance();//根据类名实例化Fragment,类名由发出方传递
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the add go through even if state was already saved,
                // at the cost that this add may not be restored later.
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
        // Only requests with zero in the upper 16 bits reach the fragment from here; the support
        // library marks fragment-started ones with an index there and routes them in super.
        if ((requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
