/*
 * Account-management screen with two rows: one opens LoginFindPaw, and the other, after a login
 * check, opens an embedded browser page at the address TemplatePagesHelper gives for editing the
 * card password. A toolbar with a back chevron closes the screen.
 */
package com.bradetec.kingmo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.LoginFindPaw;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;

/**
 * Describe:账户管理
 */
public class AccountManagementActivity extends BaseActivity {
    private LinearLayout pay_ll,login_ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up the two rows.
		setContentView(R.layout.layout_account);
		initView();
        setToolBar();
	}

	private void initView(){
        login_ll = (LinearLayout)findViewById(R.id.ll_login);
        pay_ll = (LinearLayout)findViewById(R.id.ll_pay);

        pay_ll.setOnClickListener(new ClickListener());
        login_ll.setOnClickListener(new ClickListener());
	}

    /**
     * Both rows use this listener; taps that FastClickUtil judges too close to the previous one
     * are dropped before the view id is checked.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.ll_login:
                    ActivityStartHelper.startActivity(AccountManagementActivity.this, LoginFindPaw.class);
                    break;
                case R.id.ll_pay:
                    LoginHelper mLoginHelper = new LoginHelper(AccountManagementActivity.this);
                    // The browser page opens only if the login check returns true; otherwise this
                    // click ends here.
                    if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
                        TemplatePagesHelper templatepagehelper=new TemplatePagesHelper(AccountManagementActivity.this);
                        // The value may be a local path or a URL; it is passed to the helper as
                        // the page address either way.
                        String url = templatepagehelper.getLocalpathOrUrl_EditCardPwd();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(AccountManagementActivity.this, getString(R.string.string_changzhifu), url, true, true);
                    }
                    break;
            }
        }
    }

    private void setToolBar() {
        // The toolbar gets the config title and a left chevron whose click finishes this activity.
        ToolBarManager.getInstance().init(this, null);
        ToolBarManager.getInstance().setTitle(getString(R.string.string_config));
        ToolBarManager.getInstance().setLeft(
                R.mipmap.ic_chevron_left,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
